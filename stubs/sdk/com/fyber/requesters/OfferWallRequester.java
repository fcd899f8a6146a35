/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class OfferWallRequester extends Requester {

    private OfferWallRequester(RequestCallback callback) {
        super(callback);
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    /**
     * The flag is ignored in this stub, unlike Fyber's requester, which closes the offer wall on
     * redirect when it is set.
     */
    public OfferWallRequester closeOnRedirect(boolean closeOnRedirect) {
        return this;
    }

    @Override
    protected AdFormat getAdFormat() {
        return AdFormat.OFFER_WALL;
    }
}
