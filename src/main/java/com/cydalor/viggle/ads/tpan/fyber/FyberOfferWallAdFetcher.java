/*
 * Requests the Fyber offer wall with pub0 "points" and closeOnRedirect false; the returned intent
 * is stored by the parent fetcher.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;

import com.fyber.requesters.OfferWallRequester;

class FyberOfferWallAdFetcher extends FyberIntentAdFetcher {

    @Override
    protected FyberAdType getAdType() {
        return FyberAdType.OFFER_WALL;
    }

    @Override
    protected boolean sendAdRequest(Activity parentActivity) {
        OfferWallRequester.create(this)
                .closeOnRedirect(false).addParameter("pub0", "points")
                .request(parentActivity);

        return true;
    }
}
