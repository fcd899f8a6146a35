package com.cydalor.viggle.ads.tpan.fyber;

/**
 * Receives the outcome of FyberSDKInterface.fetchAd for the given ad type.
 */
public interface OnFyberAdAvailableCallback {

    /**
     * Called when a valid Fyber Ad of this type is available.
     */
    public void onFyberAdAvailable(FyberAdType aFyberAdType);

    /**
     * Called when a Fyber Ad of this type is not available.
     */
    public void onFyberAdNotAvailable(FyberAdType aFyberAdType);

}
