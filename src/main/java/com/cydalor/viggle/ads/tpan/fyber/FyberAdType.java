/*
 * The Fyber ad formats; each fetcher and ad activity reports one of them as its type.
 */
package com.cydalor.viggle.ads.tpan.fyber;

public enum FyberAdType {
    BANNER,
    INTERSTITIAL,
    OFFER_WALL,
    REWARDED_VIDEO
}
