/*
 * Plays a rewarded preroll video for the offer wall through AdController and follows it through
 * the PrerollAdPlayCallback events. execute turns on the button's loading indicator and stores
 * weak references to the button and the activity. onAdLoaded (on failure) or onAdStarted turns the
 * indicator off, and onAdFinished turns it off if the button is still held. Failures show a popup
 * and track a load error, while start and finish track opened and closed analytics events.
 */
package com.cydalor.viggle.ads.offerWall;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.PrerollAdPlayCallback;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

public class WatchVideoActionHandler implements PrerollAdPlayCallback, OfferWallActionHandler {

    private static final String LOG_TAG = WatchVideoActionHandler.class.getSimpleName();
    private PerkWeakReference<Activity> mCallingActivityRef = null;
    private PerkWeakReference<ViggleButton> mOfferWallPartnerButtonRef = null;

    @Override
    public void execute(FragmentActivity activity, Fragment fragment,
                        ViggleButton offerWallPartnerButton) {
        offerWallPartnerButton.setLoadingVisibility(true);
        mOfferWallPartnerButtonRef = new PerkWeakReference<>(offerWallPartnerButton);
        mCallingActivityRef = new PerkWeakReference<>(activity);

        // The fragment and this handler are passed so the ad controller reports back through the
        // callbacks below.
        AdController.INSTANCE.playPrerollAd(fragment,
                AdUnit.OFFER_WALL_REWARDED_VIDEO,
                2049, null, this);
    }

    @Override
    public void onAdLoaded(AdUnit adUnit, boolean adLoadSuccessful) {
        if (!adLoadSuccessful) {
            stopLoadingIndicatorOnOfferWallPartnerButton();
            // false selects the "no ad available" message and the reason OfferWall.NotAvailable.
            showErrorMessage(false);
        }
    }

    @Override
    public void onAdStarted(AdUnit adUnit, boolean isStarted) {
        stopLoadingIndicatorOnOfferWallPartnerButton();
        if (!isStarted) {
            showErrorMessage(true);
        } else {
            Activity activity = ApplicationUtil.INSTANCE.getCurrentActivity();
            if (null == activity) {
                PerkLogger.logError(LOG_TAG, "Current activity is not valid when ad has started.");
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("offer_wall_partner",
                        OfferWallPartner.WATCH_VIDEO.name());
                AnalyticsManager.getInstance(activity).trackManualEvent(
                        AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_OPENED,
                        params, activity);
            }
        }
    }

    @Override
    public void onAdFinished(AdUnit adUnit, boolean isEngaged) {
        /**
         * a button still held here means onAdStarted never cleared its loading indicator
         */
        ViggleButton offerWallPartnerButton = null;
        if (null != mOfferWallPartnerButtonRef) {
            offerWallPartnerButton = mOfferWallPartnerButtonRef.remove();
        }
        mOfferWallPartnerButtonRef = null;
        if (null != offerWallPartnerButton) {
            PerkLogger.logError(LOG_TAG, "We were never called in onAdStart event for the ad");
            offerWallPartnerButton.setLoadingVisibility(false);
        }

        Activity activity = null;
        if (null != mCallingActivityRef) {
            // Unlike onAdStarted, there is no fallback to the current activity: if the reference
            // is empty, the closed event is only logged and not tracked.
            activity = mCallingActivityRef.remove();
        }

        if (null == activity) {
            PerkLogger.logError(LOG_TAG, "Activity is not valid when ad is closed.");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("offer_wall_partner",
                    OfferWallPartner.WATCH_VIDEO.name());
            AnalyticsManager.getInstance(activity).trackManualEvent(
                    AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_CLOSED,
                    params, activity);
        }
    }

    /**
     * The flag picks the text and the reason: false gives fx_no_ad_available_in_offer_wall and
     * "OfferWall.NotAvailable", true gives fx_ad_failed_to_load_in_offer_wall and
     * "OfferWall.LoadingError". The activity is read with remove(); when it is absent, nothing is
     * shown or tracked.
     */
    private void showErrorMessage(final boolean hasAdFailedToLoad) {

        Activity callingActivity = null;
        if (null != mCallingActivityRef) {
            callingActivity = mCallingActivityRef.remove();
        }

        if (null == callingActivity) {
            PerkLogger.logError(LOG_TAG, "Activity is not valid when no ad is available for offer wall" +
                    " watch video ad unit.");
            return;
        }

        final Activity activity = callingActivity;
        callingActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle args = GenericNotificationView.getNotificationArgs(
                        activity.getString(R.string.oops),
                        activity.getString(!hasAdFailedToLoad ?
                                R.string.fx_no_ad_available_in_offer_wall :
                                R.string.fx_ad_failed_to_load_in_offer_wall));

                TimedNotificationPopup.INSTANCE.showNotification(activity,
                        TimedNotificationPopup.NotificationType.GENERIC, args, true);

            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("offer_wall_partner",
                OfferWallPartner.WATCH_VIDEO.name());
        params.put("reason", !hasAdFailedToLoad ?
                "OfferWall.NotAvailable" :
                "OfferWall.LoadingError");
        AnalyticsManager.getInstance(callingActivity).trackManualEvent(
                AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_LOAD_ERROR, params,
                callingActivity);
    }

    /**
     * Unlike the TrialPay handler, this runs on the caller's thread without posting. Nulling the
     * field lets onAdFinished tell whether the indicator was already stopped.
     */
    private void stopLoadingIndicatorOnOfferWallPartnerButton() {
        ViggleButton offerWallPartnerButton = null;
        if (null != mOfferWallPartnerButtonRef) {
            offerWallPartnerButton = mOfferWallPartnerButtonRef.remove();
        }
        mOfferWallPartnerButtonRef = null;
        if (null == offerWallPartnerButton) {
            PerkLogger.logError(LOG_TAG, "Viggle button shown on offer wall partner card is not valid " +
                    "anymore.");
            return;
        }
        offerWallPartnerButton.setLoadingVisibility(false);
    }
}
