package com.cydalor.viggle.ads;

/**
 * Callback to be invoke to notify about the free preroll ad downloading and play status.
 */
public interface PrerollAdPlayCallback extends AdPlayCallback {
    /**
     * Callback to notify about the fact that ad is downloaded and ready to be shown to user or not.
     * @param adUnit is the reference of ad unit for which last ad is downloaded.
     * @param adLoadSuccessful becomes true, if the ad is downloaded successfully. Otherwise, it's false.
     */
    public void onAdLoaded(AdUnit adUnit, boolean adLoadSuccessful);
}
