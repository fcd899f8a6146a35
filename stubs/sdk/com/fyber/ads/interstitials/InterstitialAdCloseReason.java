/*
 * Stand-in for the Fyber SDK, which no package registry serves. Why a Fyber interstitial closed; the
 * activity result's AD_STATUS extra.
 */
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
    ReasonUnknown, ReasonUserClickedOnAd, ReasonUserClosedAd, ReasonError
}
