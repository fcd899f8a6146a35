/*
 * Connects an offer-wall button to the TrialPay SDK. The handler registers itself as the SDK's
 * event and rewards listener, creates one event, and fires that event on each execute after the
 * button's loading indicator is turned on. The SDK then calls back into shouldOpen, onClosed,
 * onUnavailable, openFlow and the reward methods. These stop the indicator, show an error popup,
 * credit points or track analytics. The calling activity and button are held in weak references
 * that execute sets and the callbacks read. When the activity reference is empty, the callbacks
 * fall back to the app's current activity.
 */
package com.cydalor.viggle.ads.offerWall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;
import com.trialpay.android.Trialpay;
import com.trialpay.android.TrialpayEvent;

import java.util.HashMap;
import java.util.Map;

class TrialPayActionHandler implements OfferWallActionHandler, Trialpay.EventListener, Trialpay.RewardsListener {

    private static final String LOG_TAG = TrialPayActionHandler.class.getSimpleName();
    /**
     * Set by execute and read by the callbacks. shouldOpen reads it with get(), while onClosed and
     * onUnavailable read it with remove().
     */
    private PerkWeakReference<Activity> mCallingActivityRef = null;
    /**
     * The single SDK event, created in initializeTrialPay. It stays null if no user UUID was
     * available at initialization, and execute then retries initialization.
     */
    private TrialpayEvent mTrialpayEvent = null;
    /**
     * The SID last passed to the SDK. execute compares against it so that setSid runs again only
     * when the user UUID changes.
     */
    private String mCurrentUserId = null;
    /**
     * The button whose loading indicator execute turned on.
     * stopLoadingIndicatorOnOfferWallPartnerButton nulls it, so the indicator is switched off at
     * most once per execute.
     */
    private PerkWeakReference<ViggleButton> mOfferWallPartnerButtonRef = null;

    /**
     * Initializes early so the event exists before the first tap. With no current activity it
     * returns and leaves mTrialpayEvent null, so execute performs the initialization instead.
     */
    TrialPayActionHandler() {
        /**
         * Initialize the TrialPay SDK right away if an activity is available
         */
        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (null == currentActivity) {
            PerkLogger.logError(LOG_TAG, "Activity is not valid when trial pay action handler is created.");
            return;
        }

        initializeTrialPay(currentActivity);
    }

    @Override
    public void execute(final FragmentActivity activity, final Fragment fragment,
                        final ViggleButton offerWallPartnerButton) {

        // Without a UUID no SID can be set, so the wall is not opened. The user gets a generic
        // popup, and a load-error event with reason UserId.NotAvailable is tracked.
        final String perkUserUUID = PerkUserController.INSTANCE.getPerkUserUUID(activity);
        if (TextUtils.isEmpty(perkUserUUID)) {
            PerkLogger.logError(LOG_TAG, "User ID is not valid, that's why not opening Trial Pay offer " +
                    "wall.");

            Bundle args = GenericNotificationView.getNotificationArgs(
                    activity.getString(R.string.oops),
                    activity.getString(R.string.fx_sign_up_offer_wall_is_not_available));
            TimedNotificationPopup.INSTANCE.showNotification(activity,
                    TimedNotificationPopup.NotificationType.GENERIC, args, true);

            Map<String, String> params = new HashMap<>();
            params.put("offer_wall_partner",
                    OfferWallPartner.TRIAL_PAY.name());
            params.put("reason", "UserId.NotAvailable");
            AnalyticsManager.getInstance(activity).trackManualEvent(
                    AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_LOAD_ERROR, params,
                    activity);
            return;
        }

        // This indicator is turned off later by shouldOpen or onUnavailable, not in this method.
        offerWallPartnerButton.setLoadingVisibility(true);
        mOfferWallPartnerButtonRef = new PerkWeakReference<>(offerWallPartnerButton);
        mCallingActivityRef = new PerkWeakReference<>(activity);

        // A null event means initialization was skipped or failed, so the full setup runs now.
        // Otherwise only the SID is refreshed. Example: the cached SID is "A" and user "B" taps,
        // so setSid("B") runs and the cache becomes "B"; further taps by "B" skip the call.
        if (null == mTrialpayEvent) {
            initializeTrialPay(activity);
        } else {
            if (!TextUtils.equals(mCurrentUserId, perkUserUUID)) {
                /**
                 * set SID only if it doesn't match with in memory SID
                 */
                Trialpay.setSid(perkUserUUID);
                mCurrentUserId = perkUserUUID;
            }
        }

        /**
         * Trial pay SDK should be ready by now
         */
        mTrialpayEvent.fire();
    }

    /**
     * Only logs; points are credited in onReward.
     */
    @Override
    public void onRewardAvailable() {
        PerkLogger.d(LOG_TAG, "Trial pay reward is available");
    }

    /**
     * Credits the amount unchanged and does not use the currency. It prefers the activity that
     * opened the wall, then the current one; with neither, the reward is logged as an error and
     * not credited.
     */
    @Override
    public void onReward(String currency, int amount) {
        PerkLogger.d(LOG_TAG, "Trial pay reward is awarded. Amount: " + amount);

        Activity activity = null;
        if (null != mCallingActivityRef) {
            activity = mCallingActivityRef.get();
        }

        if (null == activity) {
            activity = ApplicationUtil.INSTANCE.getCurrentActivity();
            if (null == activity) {
                PerkLogger.logError(LOG_TAG, "Activity is not valid when trial pay has awarded user.");
                return;
            }
        }
        PerkUserController.INSTANCE.updatePerkPoints(activity, amount);
    }

    @Override
    public boolean shouldOpen(TrialpayEvent trialpayEvent) {

        PerkLogger.d(LOG_TAG, "Trial pay event name should be opened: " +
                (null != trialpayEvent ? trialpayEvent.getFullName() : null));
        boolean eventToOpen = (null != trialpayEvent) &&
                TextUtils.equals("Complete Offers Tap", trialpayEvent.getFullName());

        if (eventToOpen) {
            stopLoadingIndicatorOnOfferWallPartnerButton();

            Activity activity = null;
            if (null != mCallingActivityRef) {
                activity = mCallingActivityRef.get();
            }

            if (null == activity) {
                activity = ApplicationUtil.INSTANCE.getCurrentActivity();
            }

            if (null == activity) {
                PerkLogger.logError(LOG_TAG, "Activity is not valid when trial pay offer wall should be " +
                        "opened.");
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("offer_wall_partner",
                        OfferWallPartner.TRIAL_PAY.name());
                AnalyticsManager.getInstance(activity).trackManualEvent(
                        AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_OPENED,
                        params, activity);
            }
        }
        return eventToOpen;
    }

    @Override
    public void onClosed(TrialpayEvent trialpayEvent) {
        // Same name check as shouldOpen, so closes of any other event are ignored.
        boolean eventToClose =
                (null != trialpayEvent) && TextUtils.equals("Complete Offers Tap",
                        trialpayEvent.getFullName());

        if (!eventToClose) {
            return;
        }

        Activity activity = null;
        if (null != mCallingActivityRef) {
            // Read with remove() rather than get(), as the wall is finished for this tap.
            activity = mCallingActivityRef.remove();
        }

        if (null == activity) {
            activity = ApplicationUtil.INSTANCE.getCurrentActivity();
        }

        if (null == activity) {
            PerkLogger.logError(LOG_TAG, "Activity is not valid when trial pay offer wall is closed.");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("offer_wall_partner",
                    OfferWallPartner.TRIAL_PAY.name());
            AnalyticsManager.getInstance(activity).trackManualEvent(
                    AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_CLOSED,
                    params, activity);
        }
    }

    @Override
    public void onUnavailable(TrialpayEvent trialpayEvent) {
        stopLoadingIndicatorOnOfferWallPartnerButton();

        PerkLogger.d(LOG_TAG, "Trial pay event is not available: " +
                (null != trialpayEvent ? trialpayEvent.getFullName() : null));
        Activity activity = null;
        if (null != mCallingActivityRef) {
            activity = mCallingActivityRef.remove();
        }

        if (null == activity) {
            activity = ApplicationUtil.INSTANCE.getCurrentActivity();
            if (null == activity) {
                PerkLogger.logError(LOG_TAG, "Activity is not valid when trial pay offer wall event is " +
                        "not available.");
                return;
            }
        }

        // A final copy is needed because the anonymous Runnable captures it.
        final Activity callingActivity = activity;
        // The popup is built through runOnUiThread, so it reaches the UI thread whichever thread
        // delivered the callback. The analytics call below runs on the callback's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle args = GenericNotificationView.getNotificationArgs(
                        callingActivity.getString(R.string.oops),
                        callingActivity.getString(R.string.fx_sign_up_offer_wall_is_not_available));
                TimedNotificationPopup.INSTANCE.showNotification(callingActivity,
                        TimedNotificationPopup.NotificationType.GENERIC, args, true);
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("offer_wall_partner",
                OfferWallPartner.TRIAL_PAY.name());
        params.put("reason", "OfferWall.NotAvailable");
        AnalyticsManager.getInstance(activity).trackManualEvent(
                AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_LOAD_ERROR, params,
                activity);
    }

    /**
     * Only logs the flow and the event name.
     */
    @Override
    public void openFlow(TrialpayEvent trialpayEvent, String flow) {
        PerkLogger.d(LOG_TAG, "Trial pay event is  trying to open: " + flow + '\t' +
                (null != trialpayEvent ? trialpayEvent.getFullName() : null));
    }

    /**
     * Returns without touching the SDK when the UUID is empty, leaving mTrialpayEvent null.
     * Otherwise it initializes the app, sets the SID and both listeners to this handler, caches
     * the SID and creates the event.
     */
    private void initializeTrialPay(Activity currentActivity) {
        final String perkUserUUID = PerkUserController.INSTANCE.getPerkUserUUID(currentActivity);
        if (TextUtils.isEmpty(perkUserUUID)) {
            PerkLogger.logError(LOG_TAG, "User ID is not valid, that's why not creating Trial Pay event.");
            return;
        }

        // Verbose SDK logging is on in every build mode except PROD.
        Trialpay.setVerbosity(Constants.BuildMode.PROD != Constants.BUILD_MODE);

        Trialpay.initApp(currentActivity, "YOUR_TRIALPAY_APP_KEY");
        Trialpay.setSid(perkUserUUID);
        Trialpay.setEventListener(this);
        Trialpay.setRewardsListener(this);

        mCurrentUserId = perkUserUUID;
        mTrialpayEvent = Trialpay.createEvent("Complete Offers Tap");
    }

    private void stopLoadingIndicatorOnOfferWallPartnerButton() {
        // Posted to the main looper because the SDK callbacks that call this may not be on the UI
        // thread, and Android views must be changed there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViggleButton offerWallPartnerButton = null;
                if (null != mOfferWallPartnerButtonRef) {
                    offerWallPartnerButton = mOfferWallPartnerButtonRef.remove();
                }
                // Nulled inside the posted task, so a later call finds no button and only logs.
                mOfferWallPartnerButtonRef = null;
                if (null == offerWallPartnerButton) {
                    PerkLogger.logError(LOG_TAG, "Viggle button shown on offer wall partner card is not " +
                            "valid anymore.");
                    return;
                }
                offerWallPartnerButton.setLoadingVisibility(false);
            }
        });
    }
}
