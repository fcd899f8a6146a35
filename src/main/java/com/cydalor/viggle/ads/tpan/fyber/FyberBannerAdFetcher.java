/*
 * Loads Fyber banners and hands the loaded view to a TPAN banner callback. sendAdRequest builds a
 * new BannerAdView, and Fyber's listener methods then drive the base fetcher's success and failure
 * notifications. Once the view is attached to a window, the ad no longer counts as available, so
 * the next fetchAd loads a fresh banner. When the view is detached, the view and its ad details
 * are dropped. Clicks are forwarded to the callback along with the ad unit and ad model that were
 * set by setAdDetails.
 */
package com.cydalor.viggle.ads.tpan.fyber;

import android.app.Activity;
import android.view.View;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.tpan.TPANBannerAdCallback;
import com.cydalor.viggle.util.ViggleLog;
import com.fyber.ads.banners.BannerAd;
import com.fyber.ads.banners.BannerAdListener;
import com.fyber.ads.banners.BannerAdView;
import com.fyber.mediation.facebook.banner.FacebookNetworkBannerSizes;
import com.fyber.mediation.inneractive.banner.InneractiveNetworkBannerSizes;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

class FyberBannerAdFetcher extends FyberAdFetcher implements View.OnAttachStateChangeListener, BannerAdListener {

    private static final String LOG_TAG = FyberBannerAdFetcher.class.getSimpleName();

    private BannerAdView mAdView = null;

    private boolean mIsAdAvailable = false;

    private AdUnit mAdUnit = null;

    private AdModel mAd = null;

    /**
     * Held weakly, so this fetcher does not keep the callback's owner alive.
     */
    private PerkWeakReference<TPANBannerAdCallback> mTPANBannerAdCallbackRef = null;

    BannerAdView getAdView() {
        return mAdView;
    }

    /**
     * Sets the AdUnit and Ad to be associated with the wrapped AdView when it is clicked
     *
     * @param adUnit
     * @param ad
     * @param callback if Fyber Ad is already available, this is used to request ad click and show
     */
    void setAdDetails(AdUnit adUnit, AdModel ad, TPANBannerAdCallback callback) {
        mAdUnit = adUnit;
        mAd = ad;
        mTPANBannerAdCallbackRef = new PerkWeakReference<>(callback);

        // The view is null after an error or a detach, so the callback is only told about a loaded
        // banner when one still exists.
        if (mAdView == null) {
            ViggleLog.logError(LOG_TAG, "Banner ad view is not valid any more.");
        } else {
            // Notify creation and rendering in one shot.
            callback.onBannerAdLoaded(mAdView, mAdUnit, mAd);
        }
    }

    @Override
    public boolean hasValidAd() {
        return mIsAdAvailable;
    }

    @Override
    protected FyberAdType getAdType() {
        return FyberAdType.BANNER;
    }

    @Override
    protected boolean sendAdRequest(final Activity parentActivity) {
        PerkLogger.d(LOG_TAG, "Sending request for fetching banner ads for network sizes:" + FacebookNetworkBannerSizes.RECTANGLE_HEIGHT_250 + " and " + InneractiveNetworkBannerSizes.RECTANGLE);

        // Cleared first so that hasValidAd reports false while the new banner is loading.
        mIsAdAvailable = false;

        // Each request replaces any earlier view, and the attach and detach checks compare against
        // this latest instance.
        mAdView = new BannerAdView(parentActivity).withListener(this)
                .withNetworkSize(FacebookNetworkBannerSizes.RECTANGLE_HEIGHT_250) // Facebook Audience Network 250px height rectangles
                .withNetworkSize(InneractiveNetworkBannerSizes.RECTANGLE); // Inneractive's banner ad

        mAdView.load();

        // Always true, so failures never arrive here; they only arrive through onAdError.
        return true;
    }

    @Override
    public void onAdError(BannerAd bannerAd, String message) {
        ViggleLog.d(LOG_TAG, "Error while fetching Fyber Ad. Reason:" + message);

        mIsAdAvailable = false;
        mAdView = null;

        // Passing true shuts down the base fetcher's executor at once, including its pending
        // timeout.
        onAdNotAvailable(true);
    }

    @Override
    public void onAdLoaded(BannerAd bannerAd) {
        ViggleLog.d(LOG_TAG, "Ad is available :" + bannerAd);

        mIsAdAvailable = true;

        // The attach listener is added only after a load, so only a loaded banner can mark the ad
        // as used.
        mAdView.addOnAttachStateChangeListener(this);

        onAdAvailable();
    }

    @Override
    public void onAdLeftApplication(BannerAd bannerAd) {
    }

    @Override
    public void onAdClicked(BannerAd bannerAd) {

        if (mAdView == null) {
            ViggleLog.logError(LOG_TAG, "Banner ad view is not valid any more.");
            return;
        }

        TPANBannerAdCallback callback = mTPANBannerAdCallbackRef.get();

        if (callback != null) {
            callback.onBannerAdClicked(mAdView, mAdUnit, mAd);
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // The listener compares by identity, so a view left over from an earlier request cannot
        // change the current state.
        if (mAdView == v) {
            // Showing the banner uses it up, so hasValidAd becomes false and the next fetch loads
            // a new banner.
            mIsAdAvailable = false;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (mAdView == v) {
            // After detaching, onAdClicked and setAdDetails see a null view and only log an error.
            mAdView = null;
            mAdUnit = null;
            mAd = null;
        }
    }

}
