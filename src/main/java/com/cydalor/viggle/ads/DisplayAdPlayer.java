package com.cydalor.viggle.ads;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.tpan.TPANAdController;
import com.cydalor.viggle.ads.tpan.TPANBannerAdCallback;
import com.cydalor.viggle.analytics.PerkalyticsManager;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleImageViewLayout;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Interacts with server and display the banner ad (if any available) with required callback.
 */
class DisplayAdPlayer implements View.OnClickListener, AdLoadedCallback, AdPlayCallback, TPANBannerAdCallback,
        ViggleImageViewLayout.OnImageLoadedListener {

    /**
     * Log tag for this class
     */
    private static final String LOG_TAG = "DisplayAdPlayer";

    /**
     * Reference to the display area in which ad can be displayed.
     */
    private PerkWeakReference<ViewGroup> mDisplayContainerRef = null;

    /**
     * Reference to callback sent by calling class.
     */
    private PerkWeakReference<DisplayAdCallback> mDisplayAdCallbackRef = null;

    /**
     * Reference to the activity of calling function. Either {@link #mActivityRef} or {@link #mFragmentRef} will
     * be available if any one of them is available in calling method.
     */
    private PerkWeakReference<FragmentActivity> mActivityRef = null;

    /**
     * Reference to the fragment of calling function. Either {@link #mActivityRef} or {@link #mFragmentRef} will
     * be available if any one of them is available in calling method.
     */
    private PerkWeakReference<Fragment> mFragmentRef = null;

    /**
     * Clears all the core references maintained by this class. Must be called after
     * playing an ad is done or some exception has occurred.
     */
    void clearData() {
        if (mDisplayContainerRef != null) {
            mDisplayContainerRef.clear();
            mDisplayContainerRef = null;
        }

        if (mDisplayAdCallbackRef != null) {
            mDisplayAdCallbackRef.clear();
            mDisplayAdCallbackRef = null;
        }

        if (mActivityRef != null) {
            mActivityRef.clear();
            mActivityRef = null;
        }

        if (mFragmentRef != null) {
            mFragmentRef.clear();
            mFragmentRef = null;
        }
    }

    /**
     * Communicates with server to download ad and display it.
     * @param activity is the activity where call should be made.
     * @param fragment is the fragment where call is generated.
     * @param displayContainer is the view group in which banner image should be displayed.
     * @param adUnit is the category and ad count of button.
     * @param trackingParams is the map which contains tracking parameters related to event.
     * @param adCallback is callback to be invoked when download finishes or fails.
     */
    void displayStaticAd(Activity activity, Fragment fragment, ViewGroup displayContainer, AdUnit adUnit,
                         Map<String, String> trackingParams, DisplayAdCallback adCallback) {
        // A fragment takes precedence; only one of the two references is kept, and displayHtmlAd
        // uses it to load the banner image.
        if (fragment != null) {
            mFragmentRef = new PerkWeakReference<Fragment>(fragment);
        } else if (activity instanceof FragmentActivity) {
            mActivityRef = new PerkWeakReference<FragmentActivity>((FragmentActivity) activity);
        } else {
            // With neither a fragment nor a FragmentActivity, no host is kept and the banner image
            // is later reset instead of loaded.
            PerkLogger.logError(LOG_TAG, "Activity in which ad is loaded is not an instance of fragment activity.");
        }

        // Tracked before the download, so every request counts as inventory whether or not an ad
        // arrives.
        PerkalyticsManager.INSTANCE.trackAdInventoryEvent(adUnit);
        this.mDisplayContainerRef = new PerkWeakReference<ViewGroup>(displayContainer);
        this.mDisplayAdCallbackRef = new PerkWeakReference<DisplayAdCallback>(adCallback);
        AdController.INSTANCE.downloadAd(activity, adUnit, trackingParams, this);
    }

    /**
     * Releases what displayAd put into the container. For TPAN it takes the first child as the
     * banner, which matches only when the container was empty before displayTPANAd added it.
     */
    void onDisplayAdHidden(ViewGroup displayContainer, AdModel adDetails) {
        // Releases the banner view or the image of the ad that is being hidden.
        switch (adDetails.getAdType()) {
            case TPAN:
                View bannerAdView = displayContainer.getChildAt(0);
                if (bannerAdView != null) {
                    TPANAdController.INSTANCE.destroyTPANBannerAd(bannerAdView, adDetails.getTPANType());
                } else {
                    ViggleLog.logError(LOG_TAG, "Banner ad view is not available any more.");
                }
                break;
            case HTML:
            case CPI:
                clearHtmlAdImage(displayContainer);
                break;
            case VAPP:
                // Only HTML VAPP ads put an image into the container, matching displayAd.
                if (AdType.VAPPType.HTML == adDetails.getVAPPType()) {
                    clearHtmlAdImage(displayContainer);
                }
                break;
        }
    }

    /**
     * Gets called when banner ad is successfully downloaded.
     * @param adUnit is the category and ad count of button.
     */
    @Override
    public void onAdLoaded(AdUnit adUnit, AdModel adDetails) {
        ViewGroup displayContainer = null;
        if (null != mDisplayContainerRef) {
            displayContainer = mDisplayContainerRef.remove();
        }
        // Dropped even when the container is gone, so a second load event for this request finds
        // no container and reports failure.
        mDisplayContainerRef = null;
        // A container collected before the download finishes is treated as a failed load, which
        // notifies the callback.
        if (displayContainer == null) {
            onAdLoadFailed(adUnit);
        } else {
            displayAd(displayContainer, adUnit, adDetails);
        }
    }

    /**
     * Gets called when ad fails to load.
     * @param adUnit is the category and ad count of button.
     */
    @Override
    public void onAdLoadFailed(AdUnit adUnit) {
        DisplayAdCallback adCallback = null;
        if (null != mDisplayAdCallbackRef) {
            adCallback = mDisplayAdCallbackRef.remove();
        }
        // Cleared before notifying, so the callback receives at most one failure and no click
        // notification after it.
        mDisplayAdCallbackRef = null;

        if (adCallback != null) {
            adCallback.onAdLoadFailed(adUnit);
        }

        // The container is released here as well, because a failure can arrive before onAdLoaded
        // has consumed it.
        if (mDisplayContainerRef != null) {
            mDisplayContainerRef.clear();
            mDisplayContainerRef = null;
        }
    }

    /**
     * Called when user clicks on the ad image.
     * @param v the clicked view.
     */
    @Override
    public void onClick(View v) {
        Map<String, Object> adDetails = getAdDetailsFromView(v);
        if (adDetails == null) {
            // Cannot continue any further as ad details are not available.
            return;
        }

        AdUnit adUnit = (AdUnit) adDetails.get("ad_unit");
        AdModel downloadedAdDetails = (AdModel) adDetails.get("ad_details");

        // The callback is consumed on the first click, so only that click reaches onAdClicked;
        // later clicks still open the ad but notify nobody.
        DisplayAdCallback adCallback = null;
        if (null != mDisplayAdCallbackRef) {
            adCallback = mDisplayAdCallbackRef.remove();
        }
        mDisplayAdCallbackRef = null;
        if (adCallback != null) {
            adCallback.onAdClicked(adUnit, downloadedAdDetails);
        }

        // Open the html URL on which user clicks
        Context context = v.getContext();
        if (context != null && context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            // This object is passed as the play callback; its onAdStarted and onAdFinished do
            // nothing.
            AdController.INSTANCE.playDownloadedAd(activity, adUnit, downloadedAdDetails, 4097, this);
        } else {
            ViggleLog.logError(LOG_TAG, "Context should not be null and should be an instance of fragment " +
                    "activity if the ad image is visible.");
        }
    }

    @Override
    public void onImageLoadSuccess(ViggleImageViewLayout imageView) {
        Map<String, Object> adDetails = getAdDetailsFromView(imageView);
        if (adDetails == null) {
            // Cannot continue any further as ad details are not available.
            return;
        }

        AdUnit adUnit = (AdUnit) adDetails.get("ad_unit");
        AdModel downloadedAdDetails = (AdModel) adDetails.get("ad_details");
        // The ad counts as viewed only once its image has loaded, not when the download finished.
        onAdLoadedSuccessfully(imageView.getContext(), adUnit, downloadedAdDetails);
    }

    @Override
    public void onImageLoadFailure(ViggleImageViewLayout imageView) {
        Map<String, Object> adDetails = getAdDetailsFromView(imageView);
        if (adDetails == null) {
            // Cannot continue any further as ad details are not available.
            return;
        }

        AdUnit adUnit = (AdUnit) adDetails.get("ad_unit");
        // A failed image load is reported as a load failure even though the download succeeded.
        onAdLoadFailed(adUnit);
    }

    /**
     * Play progress is not forwarded to the display callback.
     */
    @Override
    public void onAdStarted(AdUnit adUnit, boolean started) {
        // NOT REQUIRED
    }

    @Override
    public void onAdFinished(AdUnit adUnit, boolean finishedSuccessfully) {
        // NOT REQUIRED
    }

    /**
     * Gets called when banner ad is successfully downloaded.
     * @param bannerAdView is the view corresponding to banner ad.
     * @param adUnit is the category and ad count of button.
     * @param adDetails is the details of the ad downloaded.
     */
    @Override
    public void onBannerAdLoaded(View bannerAdView, AdUnit adUnit, AdModel adDetails) {
        onAdLoadedSuccessfully(bannerAdView.getContext(), adUnit, adDetails);
    }

    /**
     * Gets called when banner ad fails to download.
     * @param bannerAdView is the view corresponding to banner ad.
     * @param adUnit is the category and ad count of button.
     * @param adDetails is the details of the ad downloaded.
     */
    @Override
    public void onBannerAdLoadFailed(View bannerAdView, AdUnit adUnit, AdModel adDetails) {
        onAdLoadFailed(adUnit);
    }

    /**
     * Gets called when user clicks on banner ad.
     * @param bannerAdView is the view corresponding to banner ad.
     * @param adUnit is the category and ad count of button.
     * @param adDetails is the details of the ad downloaded.
     */
    @Override
    public void onBannerAdClicked(View bannerAdView, AdUnit adUnit, AdModel adDetails) {
        DisplayAdCallback adCallback = null;
        if (null != mDisplayAdCallbackRef) {
            adCallback = mDisplayAdCallbackRef.remove();
        }
        mDisplayAdCallbackRef = null;

        if (adCallback != null) {
            adCallback.onAdClicked(adUnit, adDetails);
        }

        Context context = bannerAdView.getContext();
        if (context != null) {
            // Unlike onClick, a TPAN banner click only records AD_CLICKED; no playDownloadedAd
            // call is made here.
            AdController.INSTANCE.updateAdState(context, adUnit, adDetails, AdModel.AdState.AD_CLICKED);
        } else {
            ViggleLog.logError(LOG_TAG, "Context should not be null and should be an instance of fragment " +
                    "activity if the TPAN banner ad is visible.");
        }
    }

    /**
     * Clears the image view used for displaying ad.
     * @param displayContainer is the ViewGroup using banner layout.
     */
    private void clearHtmlAdImage(ViewGroup displayContainer) {
        final ViggleImageViewLayout imageView = (ViggleImageViewLayout) displayContainer.findViewById(R.id.image_view_sponsored_ad);
        if (imageView != null) {
            imageView.resetImage();
        } else {
            PerkLogger.logError(LOG_TAG, "Cannot find the image in which sponsored ad is shown.");
        }
    }

    /**
     * Displays the ad when ad is downloaded.
     * @param displayContainer is the ViewGroup using banner layout.
     * @param adUnit is the category and ad count of button.
     * @param adDetails is the details of the ad downloaded.
     */
    private void displayAd(ViewGroup displayContainer, AdUnit adUnit, AdModel adDetails) {
        switch (adDetails.getAdType()) {
            case TPAN:
                // Only Fyber banners are shown; other TPAN types, like unsupported VAPP and ad
                // types below, log and leave the container empty without notifying the callback.
                switch (adDetails.getTPANType()) {
                    case FYBER_BANNER:
                        displayTPANAd(displayContainer, adUnit, adDetails);
                        break;
                    default:
                        ViggleLog.logError(LOG_TAG, "TPAN Ad type is not supported for showing display ads: "
                                + adDetails.getTPANType());
                        break;
                }
                break;
            case HTML:
            case CPI:
                displayHtmlAd(displayContainer, adUnit, adDetails);
                break;
            case VAPP:
                switch (adDetails.getVAPPType()) {
                    case HTML:
                        displayHtmlAd(displayContainer, adUnit, adDetails);
                        break;
                    default:
                        ViggleLog.logError(LOG_TAG, "VAPP Ad type is not supported for showing display ads: "
                                + adDetails.getVAPPType());
                        break;
                }
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Ad type is not supported for showing display ads: " + adDetails.getAdType());
                break;
        }
    }

    /**
     * Displays HTML ad if the ad is downloaded.
     * @param displayContainer is the ViewGroup using banner layout.
     * @param adUnit is the category and ad count of button.
     * @param adDetails is the details of the ad downloaded.
     */
    private void displayHtmlAd(ViewGroup displayContainer, AdUnit adUnit, AdModel adDetails) {
        LayoutInflater inflater = LayoutInflater.from(displayContainer.getContext());

        // With attachToRoot true, inflate returns displayContainer itself, so the lookup below
        // searches the whole container.
        View rootView = inflater.inflate(R.layout.html_banner_layout, displayContainer, true);
        ViggleImageViewLayout imageView = (ViggleImageViewLayout) rootView.findViewById(R.id.image_view_sponsored_ad);

        // These keys must match the ones read in getAdDetailsFromView, onClick and the image
        // callbacks.
        Map<String, Object> tagMap = new HashMap<String, Object>();
        tagMap.put("ad_unit", adUnit);
        tagMap.put("ad_details", adDetails);
        imageView.setTag(tagMap);
        // Set before setImageUri so a load result from that call already has a listener.
        imageView.setOnImageLoadedListener(this);

        Fragment fragment = null;
        if (mFragmentRef != null) {
            fragment = mFragmentRef.remove();
        }
        // Both host references are consumed here, so a second display for the same request has no
        // host and resets the image instead.
        mFragmentRef = null;

        FragmentActivity activity = null;
        if (fragment != null) {
            imageView.setImageUri(fragment, adDetails.getBannerAdImageURL());
        } else {
            if (mActivityRef != null) {
                activity = mActivityRef.remove();
            }
            mActivityRef = null;
            if (activity != null) {
                imageView.setImageUri(activity, adDetails.getBannerAdImageURL());
            } else {
                imageView.resetImage();
            }
        }

        // No click listener is set for display-only ads, so they never reach onClick, onAdClicked
        // or playDownloadedAd.
        if (TextUtils.isEmpty(adDetails.getHTMLUrl())) {
            // Empty HTML URL means the ad is for display purpose only.
            imageView.setClickable(false);
        } else {
            imageView.setOnClickListener(this);
        }
    }

    /**
     * Displays TPAN ad if the ad is downloaded.
     * @param displayContainer is the ViewGroup using banner layout.
     * @param adUnit is the category and ad count of button.
     * @param adDetails is the details of the ad downloaded.
     */
    private void displayTPANAd(ViewGroup displayContainer, AdUnit adUnit, AdModel adDetails) {
        View bannerAdView = TPANAdController.INSTANCE.getBannerAdView(adUnit, adDetails, this);
        if (bannerAdView == null) {
            ViggleLog.logError(LOG_TAG, "Banner ad is not available from TPAN");
            // Treated like a download failure so the caller is notified.
            onAdLoadFailed(adUnit);
        } else {
            // addView throws IllegalStateException when the view already has a parent, so a banner
            // view still attached elsewhere is detached first.
            if (bannerAdView.getParent() != null && bannerAdView.getParent() instanceof ViewGroup) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }
            displayContainer.addView(bannerAdView);
            PerkLogger.d(LOG_TAG, "Banner ad view is shown.");
        }
    }

    private Map<String, Object> getAdDetailsFromView(View view) {
        // Unchecked cast: a tag of any type other than a map throws ClassCastException here.
        Map<String, Object> tagMap = (Map<String, Object>) view.getTag();
        if (tagMap == null) {
            ViggleLog.logError(LOG_TAG, "Tag is not associated with clicked view, that's why cannot play ad.");
            return null;
        }

        AdUnit adUnit = (AdUnit) tagMap.get("ad_unit");
        AdModel downloadedAdDetails = (AdModel) tagMap.get("ad_details");
        // Returning null when either entry is missing lets callers cast both values without
        // further checks.
        if (adUnit == null || downloadedAdDetails == null) {
            ViggleLog.logError(LOG_TAG, "Ad or ad unit should not be invalid when user has clicked on ad.");
            return null;
        }
        return tagMap;
    }

    private void onAdLoadedSuccessfully(Context context, AdUnit adUnit, AdModel adDetails) {
        DisplayAdCallback adCallback = null;
        if (null != mDisplayAdCallbackRef) {
            // Uses get rather than remove so the callback stays held for a later click, which
            // consumes it.
            adCallback = mDisplayAdCallbackRef.get();
        }

        if (adCallback != null) {
            adCallback.onAdLoaded(adUnit, adDetails);
        }

        // AD_VIEWED is recorded even when the callback has been collected.
        AdController.INSTANCE.updateAdState(context, adUnit, adDetails, AdModel.AdState.AD_VIEWED);
    }
}
