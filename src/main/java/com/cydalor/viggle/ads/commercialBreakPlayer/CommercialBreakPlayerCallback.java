/*
 * Receives commercial break progress: the break's start, the start and finish of each slot's ad
 * with its slot number, and the break's end with totals to play, downloaded, started and finished.
 */
package com.cydalor.viggle.ads.commercialBreakPlayer;

import com.cydalor.viggle.ads.AdUnit;

public interface CommercialBreakPlayerCallback {

	void onCommercialBreakPlayerStarted(final AdUnit commercialBreakPlayerAdUnit, final boolean started);

	void onCommercialBreakAdStarted(final AdUnit commercialBreakAdUnit, final int currentAdSlot, final boolean started);

	void onCommercialBreakAdFinished(final AdUnit commercialBreakAdUnit, final int currentAdSlot, final boolean completed);

	void onCommercialBreakPlayerFinished(final AdUnit commercialBreakPlayerAdUnit, final int adsToPlayTotal, final int adsDownloaded, final int adsStarted,
			final int adsFinished);

}
