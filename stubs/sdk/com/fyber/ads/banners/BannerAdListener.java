/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.ads.banners;

public interface BannerAdListener {
    void onAdError(BannerAd bannerAd, String message);

    void onAdLoaded(BannerAd bannerAd);

    void onAdLeftApplication(BannerAd bannerAd);

    void onAdClicked(BannerAd bannerAd);
}
