/*
 * Opens the Peanut Labs rewards center for the user ID that PerkUserController returns, and
 * follows the center's open and close events. When there is no user ID, execute shows a popup and
 * logs an error event instead. Otherwise it configures the PeanutLabsManager with this object as
 * event handler, stores weak references to the button and activity, and opens the rewards center.
 * onRewardsCenterOpened hides the loading indicator and logs an opened event.
 * onRewardsCenterClosed requests fresh user data, logs a closed event and clears the context.
 */
package com.cydalor.viggle.ads.offerWall;

import android.content.Context;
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
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.view.ViggleButton;
import com.peanutlabs.plsdk.IRewardsCenterEventsHandler;
import com.peanutlabs.plsdk.PeanutLabsManager;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

class PeanutLabsActionHandler implements OfferWallActionHandler, IRewardsCenterEventsHandler {
    private static final String LOG_TAG = PeanutLabsActionHandler.class.getSimpleName();

    /**
     * Both are set by execute just before the rewards center opens. The button reference is
     * cleared on open and the context reference on close.
     */
    private PerkWeakReference<Context> mCallingContextRef = null;
    private PerkWeakReference<ViggleButton> mOfferWallPartnerButtonRef = null;

    @Override
    public void execute(final FragmentActivity activity, final Fragment callingFragment, final ViggleButton viggleButton) {
        // If perk ID is not available, then notify the user that using Peanut Labs is not possible.
        String vigglePerkId = PerkUserController.INSTANCE.getPerkUserUUID(activity);
        // A null or empty ID stops here before any loading indicator is shown, so this path has
        // nothing to reset.
        if (TextUtils.isEmpty(vigglePerkId)) {
            PerkLogger.logError(LOG_TAG, "User ID is not valid, that's why not opening Peanut Labs offer wall.");
            Bundle notificationParams = GenericNotificationView.getNotificationArgs(activity.getString(R.string.oops),
                    activity.getString(R.string.peanut_labs_offer_wall_not_available));
            TimedNotificationPopup.INSTANCE.showNotification(activity, TimedNotificationPopup.NotificationType.GENERIC,
                    notificationParams, true);

            Map<String, String> eventProperties = new HashMap<>();
            eventProperties.put("offer_wall_partner", OfferWallPartner.PEANUT_LABS.name());
            eventProperties.put("reason", "UserId.NotAvailable");
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance(activity);
            analyticsManager.trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_LOAD_ERROR,
                    eventProperties, activity);
            return;
        }

        // We can present Peanut Labs offer wall, so show loading indicator.
        viggleButton.setLoadingVisibility(true);
        // Configuring the manager also registers this object for the open and close callbacks, so
        // it must happen before openRewardsCenter.
        PeanutLabsManager peanutLabsManager = getPeanutLabsManager(vigglePerkId);
        // If no manager comes back, the indicator just turned on is turned off again and nothing
        // is stored.
        if (peanutLabsManager == null) {
            viggleButton.setLoadingVisibility(false);
            return;
        }

        // Keep reference of calling context and view for Callbacks
        mOfferWallPartnerButtonRef = new PerkWeakReference<>(viggleButton);
        mCallingContextRef = new PerkWeakReference<>(activity);

        // Open the Peanut Labs offer wall using PeanutLabs SDK
        peanutLabsManager.openRewardsCenter(activity);
    }

    @Override
    public void onRewardsCenterOpened() {
        PerkLogger.d(LOG_TAG, "Peanut Labs rewards center is opened");

        // Stop the loading indicator from viggle button
        ViggleButton viggleButton = null;
        if (mOfferWallPartnerButtonRef != null) {
            viggleButton = mOfferWallPartnerButtonRef.remove();
        }
        mOfferWallPartnerButtonRef = null;
        if (viggleButton == null) {
            PerkLogger.logError(LOG_TAG, "Viggle button shown on offer wall partner card is not valid anymore.");
        } else {
            viggleButton.setLoadingVisibility(false);
        }

        // Verify the calling context is still valid
        Context context = null;
        if (mCallingContextRef != null) {
            // This reads with get, while the close callback uses remove and then nulls the field,
            // because the context is needed again when the rewards center closes.
            context = mCallingContextRef.get();
        }
        if (context == null) {
            PerkLogger.logError(LOG_TAG, "Context is not valid when Peanut Labs rewards center is opened.");
            return;
        }

        // Track event on start of Peanut Labs Offer Wall loading event.
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("offer_wall_partner", OfferWallPartner.PEANUT_LABS.name());
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance(context);
        analyticsManager.trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_OPENED,
                eventProperties, context);
    }

    @Override
    public void onRewardsCenterClosed() {
        PerkLogger.d(LOG_TAG, "Peanut Labs rewards center is closed");

        // Verify the calling context is still valid
        Context context = null;
        if (mCallingContextRef != null) {
            context = mCallingContextRef.remove();
        }
        mCallingContextRef = null;
        if (context == null) {
            PerkLogger.logError(LOG_TAG, "Context is not valid when Peanut Labs rewards center is closed.");
            return;
        }

        // Get user info from Viggle API
        final Context requestContext = context;
        // The request is posted to the main looper so it runs on the main thread, whichever thread
        // delivered this callback. It gets the application context rather than the activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ViggleAPIRequestController.INSTANCE.getUser(requestContext.getApplicationContext(), null);
            }
        });

        // Track event on Peanut Labs Offer Wall closing event.
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("offer_wall_partner", OfferWallPartner.PEANUT_LABS.name());
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance(context);
        analyticsManager.trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_CLOSED,
                eventProperties, context);
    }

    /**
     * Takes the instance from getInstance and overwrites its handler and end user ID on every
     * call, so the most recent execute decides who receives the callbacks. The parameter passed in
     * is the user's perk ID.
     */
    private PeanutLabsManager getPeanutLabsManager(String siteIdentifier) {
        PeanutLabsManager peanutLabsManager = PeanutLabsManager.getInstance();
        peanutLabsManager.setRewardsCenterEventsHandler(this);
        peanutLabsManager.setEndUserId(siteIdentifier);
        peanutLabsManager.setApplicationId(0);
        peanutLabsManager.setApplicationKey("YOUR_PEANUT_LABS_APPLICATION_KEY");
        return peanutLabsManager;
    }
}
