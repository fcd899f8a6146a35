package com.cydalor.viggle.ads;

/**
 * Listener for ad playback events. Each callback receives the AdUnit the event belongs to.
 */
public interface AdPlayCallback {
    /**
     * Raised when the ad is started.
     * @param ad Ad for which started event is raised.
     * @param isAutoPlay True if the ad is auto played else false.
     */
    public void onAdStarted(AdUnit ad, boolean isAutoPlay);

    /**
     * Raised when the ad is finished.
     * @param ad Ad for which finished event is raised.
     * @param isEngaged True if the user engaged with the ad else false.
     */
    public void onAdFinished(AdUnit ad, boolean isEngaged);
}
