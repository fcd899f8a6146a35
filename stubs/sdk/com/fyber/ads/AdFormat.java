/*
 * Stand-in for the Fyber SDK, which no package registry serves.
 */
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL, REWARDED_VIDEO, INTERSTITIAL, BANNER
}
