/*
 * Opens the Fyber offer wall from an offer wall partner card in two steps. execute shows a loading
 * indicator on the card's button, keeps weak references to the button, activity and fragment, and
 * asks the Fyber SDK to fetch the wall with this object as callback. The SDK then calls either
 * onFyberAdAvailable, which launches the wall screen, or onFyberAdNotAvailable, which shows an
 * error popup. Both callbacks first clear the loading indicator and both log an analytics event,
 * reading the references execute stored.
 */
package com.cydalor.viggle.ads.offerWall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.tpan.fyber.FyberAdType;
import com.cydalor.viggle.ads.tpan.fyber.FyberOfferWallAdActivity;
import com.cydalor.viggle.ads.tpan.fyber.FyberSDKInterface;
import com.cydalor.viggle.ads.tpan.fyber.OnFyberAdAvailableCallback;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.HashMap;
import java.util.Map;

public class FyberActionHandler implements OfferWallActionHandler, OnFyberAdAvailableCallback {
    private static final String LOG_TAG = FyberActionHandler.class.getSimpleName();

    /**
     * These stay null until execute runs. Because OfferWallPartner.FYBER holds a single instance
     * of this class, a later execute replaces them, and a callback then sees only the latest
     * request's context.
     */
    private PerkWeakReference<Activity> mCallingActivityRef = null;
    private PerkWeakReference<Fragment> mFragmentRef = null;
    private PerkWeakReference<ViggleButton> mOfferWallPartnerButtonRef = null;


    @Override
    public void execute(final FragmentActivity activity, final Fragment callingFragment, final ViggleButton viggleButton) {
        // Show loading indicator on Viggle button and fetch the Fyber Offer Wall.
        viggleButton.setLoadingVisibility(true);
        mOfferWallPartnerButtonRef = new PerkWeakReference<>(viggleButton);
        mCallingActivityRef = new PerkWeakReference<>(activity);
        mFragmentRef = new PerkWeakReference<>(callingFragment);
        FyberSDKInterface.INSTANCE.fetchAd(activity, FyberAdType.OFFER_WALL, this);
    }

    @Override
    public void onFyberAdAvailable(final FyberAdType adType) {
        // Download of the offer wall is finished, so stop the loading indicator from viggle button
        stopLoadingIndicatorOnOfferWallPartnerButton();

        // The calling activity may not even exist anymore, so let's verify again.
        Activity activity = null;
        // The null check covers a callback that arrives without a preceding execute.
        if (mCallingActivityRef != null) {
            activity = mCallingActivityRef.remove();
        }
        if (activity == null) {
            PerkLogger.logError(LOG_TAG, "Activity is not valid when fyber notifed that no offer wall is available.");
            return;
        }

        // Open Fyber Offer Wall screen.
        Intent intent = new Intent(activity, FyberOfferWallAdActivity.class);
        Fragment callingFragment = null;
        if (mFragmentRef != null) {
            callingFragment = mFragmentRef.remove();
        }
        // Without a fragment the wall is started from the activity, so no result comes back under
        // the request code used in the other branch.
        if (callingFragment == null) {
            PerkLogger.logError(LOG_TAG, "Fragment is not valid when fyber notifed that no offer wall is available.");
            activity.startActivity(intent);
        } else {
            // Request code 2050 lets the calling fragment recognize the wall's result in its
            // onActivityResult.
            callingFragment.startActivityForResult(intent, 2050);
        }

        // Track event on opening of Fyber Offer Wall.
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("offer_wall_partner", OfferWallPartner.FYBER.name());
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance(activity);
        analyticsManager.trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_OPENED,
                eventProperties, activity);
    }

    @Override
    public void onFyberAdNotAvailable(final FyberAdType adType) {
        // Download of the offer wall is finished, so stop the loading indicator from viggle button
        stopLoadingIndicatorOnOfferWallPartnerButton();

        // Verify the calling context is still valid
        Activity activity = null;
        if (mCallingActivityRef != null) {
            activity = mCallingActivityRef.remove();
        }
        if (activity == null) {
            PerkLogger.logError(LOG_TAG, "Activity is not valid when fyber notifed that no offer wall is available.");
            return;
        }

        // A final copy is needed so the anonymous Runnable can capture the activity.
        final Activity notificationActivity = activity;
        // The popup is built and shown on the activity's UI thread, whichever thread delivers this
        // callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle notificationParams = GenericNotificationView.getNotificationArgs(notificationActivity.getString(R.string.oops),
                        notificationActivity.getString(R.string.fyber_offer_wall_not_available));
                TimedNotificationPopup.INSTANCE.showNotification(notificationActivity, TimedNotificationPopup.NotificationType.GENERIC,
                        notificationParams, true);
            }
        });

        // Track event on error loading Fyber Offer Wall.
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("offer_wall_partner", OfferWallPartner.FYBER.name());
        eventProperties.put("reason", "OfferWall.NotAvailable");
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance(activity);
        analyticsManager.trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_OFFER_WALL_LOAD_ERROR,
                eventProperties, activity);
    }

    /**
     * Both callbacks use this. The button reference is cleared even when the button is already
     * gone, so a second callback for the same request only logs an error and does not touch the
     * button.
     */
    private void stopLoadingIndicatorOnOfferWallPartnerButton() {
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
    }
}
