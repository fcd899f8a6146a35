/*
 * Requests a Fyber interstitial with the pub0 parameter "no_points"; results come back through the
 * inherited RequestCallback methods.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;

import com.fyber.requesters.InterstitialRequester;

public class FyberInterstitialAdFetcher extends FyberIntentAdFetcher {

    @Override
    protected FyberAdType getAdType() {
        return FyberAdType.INTERSTITIAL;
    }

    @Override
    protected boolean sendAdRequest(Activity parentActivity) {
        // Always reports that the request was sent; any failure arrives later through
        // onAdNotAvailable or onRequestError.
        InterstitialRequester.create(this)
                .addParameter("pub0", "no_points")
                .request(parentActivity);

        return true;
    }

}
