/*
 * Stand-in for the Open Measurement SDK (OMID) of the InMarket m2m SDK: one ad session.
 */
package com.iab.omid.library.inmarket.adsession;

import com.iab.omid.library.inmarket.publisher.AdSessionStatePublisher;

public class a {

    private final String adSessionId;
    private final AdSessionStatePublisher adSessionStatePublisher = new AdSessionStatePublisher();

    public a(String adSessionId) {
        this.adSessionId = adSessionId;
    }

    public String getAdSessionId() {
        return adSessionId;
    }

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return adSessionStatePublisher;
    }
}
