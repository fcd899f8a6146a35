package com.cydalor.viggle.ads.tpan;

import android.view.View;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;

/**
 * Callback interface to be implemented by SAs to notify the caller when certain events happen on the ad.
 */
public interface TPANBannerAdCallback
{
    /**
     * Call back when ad is clicked.
     *
     * @param adPlacementView ad parent view for which event is notified
     * @param bannerAdUnit ad unit for this banner
     * @param bannrAdModel ad model for which event is notified
     */
    void onBannerAdClicked(final View adPlacementView, final AdUnit bannerAdUnit, final AdModel bannrAdModel);

    /**
     * Call back when ad is loaded.
     *
     * @param adPlacementView ad parent view for which event is notified
     * @param bannerAdUnit ad unit for this banner
     * @param bannrAdModel ad model for which event is notified
     */
    void onBannerAdLoaded(final View adPlacementView, final AdUnit bannerAdUnit, final AdModel bannrAdModel);

    /**
     * Call back when ad fails to load.
     *
     * @param adPlacementView ad parent view for which event is notified
     * @param bannerAdUnit ad unit for this banner
     * @param bannrAdModel ad model for which event is notified
     */
    void onBannerAdLoadFailed(final View adPlacementView, final AdUnit bannerAdUnit, final AdModel bannrAdModel);

}
