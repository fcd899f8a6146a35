/*
 * Stand-in for the Fyber SDK, which no package registry serves. One loaded or failed banner.
 */
package com.fyber.ads.banners;

public class BannerAd {
    private final String mPlacementId;

    BannerAd(String placementId) {
        mPlacementId = placementId;
    }

    @Override
    public String toString() {
        return "BannerAd(" + mPlacementId + ")";
    }
}
