/*
 * Opens the Super Rewards offer wall through the Playerize SDK for the user ID that
 * PerkUserController returns. Without a user ID it shows an error popup and logs a load error
 * event instead. Otherwise it hands the app key and user ID to the SDK and logs an opened event
 * straight away. No callback, stored reference or loading indicator is involved, so each call
 * stands alone.
 */
package com.cydalor.viggle.ads.offerWall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;
import com.playerize.superrewards.SuperRewards;

import java.util.HashMap;
import java.util.Map;

class SuperRewardsActionHandler implements OfferWallActionHandler {
    private static final String LOG_TAG = SuperRewardsActionHandler.class.getSimpleName();

    @Override
    public void execute(final FragmentActivity activity, final Fragment callingFragment, final ViggleButton viggleButton) {
        // If perk ID is not available, then notify the user that using Super Rewards is not possible.
        String vigglePerkId = PerkUserController.INSTANCE.getPerkUserUUID(activity);
        // A null or empty ID aborts with the same popup and reason value as the Peanut Labs
        // handler; only the message and partner name differ.
        if (TextUtils.isEmpty(vigglePerkId)) {
            PerkLogger.logError(LOG_TAG, "User ID is not valid, that's why not opening Super Rewards offer wall.");
            Bundle notificationParams = GenericNotificationView.getNotificationArgs(activity.getString(R.string.oops),
                    activity.getString(R.string.super_rewards_offer_wall_not_available));
            TimedNotificationPopup.INSTANCE.showNotification(activity, TimedNotificationPopup.NotificationType.GENERIC,
                    notificationParams, true);

            Map<String, String> eventProperties = new HashMap<>();
            eventProperties.put("offer_wall_partner", OfferWallPartner.SUPER_REWARDS.name());
            eventProperties.put("reason", "UserId.NotAvailable");
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance(activity);
            analyticsManager.trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_LOAD_ERROR,
                    eventProperties, activity);
            return;
        }

        // Open the Super Rewards offer wall using Playerize SDK
        SuperRewards superRewards = new SuperRewards(activity.getResources(), activity.getPackageName());
        superRewards.showOffers(activity, "YOUR_SUPER_REWARDS_APP_KEY", vigglePerkId);

        // Track event on start of Super Rewards Offer Wall loading event.
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("offer_wall_partner", OfferWallPartner.SUPER_REWARDS.name());
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance(activity);
        analyticsManager.trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_OPENED,
                eventProperties, activity);
    }
}
