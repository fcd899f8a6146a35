/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class InterstitialRequester extends Requester {

    private InterstitialRequester(RequestCallback callback) {
        super(callback);
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    @Override
    protected AdFormat getAdFormat() {
        return AdFormat.INTERSTITIAL;
    }
}
