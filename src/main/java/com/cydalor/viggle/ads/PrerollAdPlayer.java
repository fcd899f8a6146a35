package com.cydalor.viggle.ads;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.ads.util.AdUtil;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

/**
 * Interacts with server and plays free preroll ad with required callback.
 */
class PrerollAdPlayer implements AdLoadedCallback {
    /**
     * Log tag for this class
     */
    private static final String LOG_TAG = "PrerollAdPlayer";

    /**
     * Callback to be invoke when ad download finishes or fails. At this time it will be triggered from ad loaded method.
     */
    private ViggleWeakReference<PrerollAdPlayCallback> mPrerollAdPlayCallbackRef = null;

    /**
     * Reference to calling activity which will be used to play the downloaded ad.
     */
    private ViggleWeakReference<FragmentActivity> mCallingActivityRef = null;

    /**
     * Reference to calling fragment.
     */
    private ViggleWeakReference<Fragment> mCallingFragmentRef = null;

    /**
     * Tells whether calling method has passed a fragment from which it needs to be launched.
     */
    private boolean mHasValidFragment = false;

    /**
     * Saved request code in view of which, ad download is started.
     */
    private int mRequestCode = 0;

    /**
     * Clears all the core references maintained by this class. Must be called after
     * playing an ad is done or some exception has occurred.
     */
    void clearData() {
        if (null != mPrerollAdPlayCallbackRef) {
            mPrerollAdPlayCallbackRef.clear();
            mPrerollAdPlayCallbackRef = null;
        }

        if (null != mCallingActivityRef) {
            mCallingActivityRef.clear();
            mCallingActivityRef = null;
        }

        if (null != mCallingFragmentRef) {
            mCallingFragmentRef.clear();
            mCallingFragmentRef = null;
        }

        mHasValidFragment = false;
        mRequestCode = 0;
    }

    /**
     * Communicates with server to download ad and then plays it.
     * @param activity is the activity where call should be made.
     * @param fragment is the fragment from which ad play is launched.
     * @param adUnit is the category and ad count of button.
     * @param requestCode is the request code received from the caller, used when the downloaded ad is played.
     * @param trackingParams is the map which contains tracking parameters related to event.
     * @param adPlayCallback is callback to be invoked when ad play process starts.
     */
    void playPrerollAd(FragmentActivity activity, Fragment fragment, AdUnit adUnit, int requestCode,
                       Map<String, String> trackingParams, PrerollAdPlayCallback adPlayCallback) {
        // The fragment's own activity replaces the passed one; a detached fragment gives null and
        // fails below.
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        // Fails synchronously before any reference is stored; adPlayCallback must not be null on
        // this path.
        if (activity == null) {
            ViggleLog.logError(LOG_TAG, "Activity is not valid that's why cannot download the Ad");
            adPlayCallback.onAdLoaded(adUnit, false);
            return;
        }

        this.mPrerollAdPlayCallbackRef = new ViggleWeakReference<PrerollAdPlayCallback>(adPlayCallback);
        this.mCallingActivityRef = new ViggleWeakReference<FragmentActivity>(activity);
        // Records that a fragment was passed, so a fragment collected later can be told apart from
        // no fragment at all.
        this.mHasValidFragment = fragment != null;
        this.mCallingFragmentRef = this.mHasValidFragment ? new ViggleWeakReference<Fragment>(fragment) : null;
        this.mRequestCode = requestCode;

        AdController.INSTANCE.downloadAd(activity, adUnit, trackingParams, this);
    }

    @Override
    public void onAdLoaded(AdUnit adUnit, AdModel adDetails) {
        PrerollAdPlayCallback adPlayCallback = null;
        if (null != mPrerollAdPlayCallbackRef) {
            // Uses get, not remove, because the same callback is needed again for the start
            // failure or the play call.
            adPlayCallback = mPrerollAdPlayCallbackRef.get();
        }
        // Load success is reported before the activity check, so the caller may see a successful
        // load followed by onAdStarted with false.
        notifyAdLoaded(adUnit, adPlayCallback, true);

        FragmentActivity activity = null;
        if (null != mCallingActivityRef) {
            activity = mCallingActivityRef.remove();
        }
        mCallingActivityRef = null;

        if (activity == null) {
            ViggleLog.logError(LOG_TAG, "Activity is not available that's why cannot play preroll  Ad");
            notifyAdStartFailed(adUnit, adPlayCallback);
            clearData();
            return;
        }

        Fragment fragment = getFragment(activity, adUnit, adDetails, adPlayCallback);
        // A fragment was passed but is gone; getFragment has already notified and tracked the
        // failure, so play is skipped rather than falling back to the activity.
        if (mHasValidFragment && fragment == null) {
            clearData();
            return;
        }

        // clearData must run after this call, because it resets mRequestCode to 0 and
        // playDownloadedAd reads it.
        playDownloadedAd(adUnit, adDetails, adPlayCallback, activity, fragment);
        clearData();
    }

    @Override
    public void onAdLoadFailed(AdUnit adUnit) {
        PrerollAdPlayCallback adPlayCallback = null;
        if (null != mPrerollAdPlayCallbackRef) {
            adPlayCallback = mPrerollAdPlayCallbackRef.remove();
        }
        mPrerollAdPlayCallbackRef = null;

        notifyAdLoaded(adUnit, adPlayCallback, false);
        // Every outcome of a request ends in clearData, so no reference outlives it.
        clearData();
    }

    /**
     * Gets preserved fragment from which preroll ad play is launched.
     * @param activity is the activity which needs to be used to launch new ad.
     * @param adUnit is the category and ad count of button.
     * @param adDetails is the details of ad downloaded.
     * @param prerollAdPlayCallback is the callback to be sent to current fragment after play is done or not.
     * @return Fragment which was used to launch preroll ad playing.
     */
    private Fragment getFragment(Activity activity, AdUnit adUnit, AdModel adDetails, PrerollAdPlayCallback prerollAdPlayCallback) {
        // Without a passed fragment, null is the expected result and nothing is reported.
        if (!mHasValidFragment) {
            return null;
        }

        Fragment fragment = null;
        if (null != mCallingFragmentRef) {
            fragment = mCallingFragmentRef.remove();
        }
        mCallingFragmentRef = null;

        if (fragment == null) {
            ViggleLog.logError(LOG_TAG, "Fragment is not available that's why cannot play preroll  Ad");
            notifyAdStartFailed(adUnit, prerollAdPlayCallback);
            AnalyticsManager.getInstance(activity).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_AD_START_FAILED,
                    AdUtil.getAdFailureTrackingParameters(adUnit, adDetails, "Fragment is not available that's why cannot play preroll  Ad"), activity);
        }
        return fragment;
    }

    /**
     * Notifies the waiting callback about the status of ad load process.
     * @param adUnit is the category and ad count of button.
     * @param adPlayCallback is the callback to be notified.
     * @param loadStatus is the status of ad loading.
     */
    private void notifyAdLoaded(AdUnit adUnit, PrerollAdPlayCallback adPlayCallback, boolean loadStatus) {
        if (null != adPlayCallback) {
            adPlayCallback.onAdLoaded(adUnit, loadStatus);
        }
    }

    /**
     * Notifies the waiting callback that the ad could not be started.
     * @param adUnit is the category and ad count of button.
     * @param adPlayCallback is the callback to be notified.
     */
    private void notifyAdStartFailed(AdUnit adUnit, PrerollAdPlayCallback adPlayCallback) {
        if (null != adPlayCallback) {
            adPlayCallback.onAdStarted(adUnit, false);
        }
    }

    /**
     * Calls required function of AdController to play ad after update ad display state.
     * @param adUnit is the category and ad count of button.
     * @param adDetails is the details of ad downloaded.
     * @param adPlayCallback is the callback to be sent to current fragment after play is done or not.
     * @param activity is the activity which needs to be used to launch new ad.
     * @param fragment is the fragment from which current preroll ad is launched.
     */
    private void playDownloadedAd(AdUnit adUnit, AdModel adDetails, PrerollAdPlayCallback adPlayCallback,
                                  FragmentActivity activity, Fragment fragment) {
        // AD_VIEWED is recorded even when the callback is gone and the ad is not played.
        AdController.INSTANCE.updateAdState(activity, adUnit, adDetails, AdModel.AdState.AD_VIEWED);
        if (adPlayCallback != null) {
            if (fragment != null) {
                AdController.INSTANCE.playDownloadedAd(fragment, adUnit, adDetails, mRequestCode, adPlayCallback);
            } else {
                AdController.INSTANCE.playDownloadedAd(activity, adUnit, adDetails, mRequestCode, adPlayCallback);
            }
        } else {
            ViggleLog.logError(LOG_TAG, "Callback is not available that's why cannot play preroll Ad");
        }
    }
}
