package com.cydalor.viggle.ads;

/**
 * Extends the load callback with click reporting that gives the clicked unit and ad.
 */
public interface DisplayAdCallback extends AdLoadedCallback {

	void onAdClicked(AdUnit adUnit, AdModel ad);
}
