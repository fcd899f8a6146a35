package com.cydalor.viggle.ads;

/**
 * Interface defining callback for downloading Ad asynchronously. The callback is invoked on the UI thread.
 */
public interface AdLoadedCallback {

    /**
     * For waterfall units, the model is created with a null first argument.
     */
    void onAdLoaded(AdUnit adUnit, AdModel adModel);

    /**
     * Also called when the context was released before the download.
     */
    void onAdLoadFailed(AdUnit adUnit);
}
