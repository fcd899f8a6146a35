/*
 * Receives callbacks from the M2M beacon SDK once InMarketController passes its single instance to
 * startM2MService. Each override only writes the event to the log: engagement shown, dismissed or
 * unavailable, service start, errors, opportunities and detections. Nothing is stored or
 * forwarded, so the SDK's payloads are visible only in log output.
 */
package com.cydalor.viggle.controller.inmarket;

import com.nortafen.m2m.M2MListener;
import com.jalsafen.util.PerkLogger;

import org.json.JSONObject;

/**
 * This class is used for handling events of inmarket SDK
 */
class InMarketSDKEventsListener extends M2MListener {

    /**
     * The tag is prefixed with the controller's name so these lines group with the controller's
     * own log output.
     */
    private static final String LOG_TAG = InMarketController.class.getSimpleName() + "_" + InMarketSDKEventsListener.class.getSimpleName();

    @Override
    public void engagementShowing() {
        PerkLogger.d(LOG_TAG, "Showing Engagement from InMarket SDK.");
    }

    @Override
    public void engagementDismissed() {
        PerkLogger.d(LOG_TAG, "User has dismissed InMarket SDK engagement.");
    }

    @Override
    public void onError(JSONObject error) {
        PerkLogger.e(LOG_TAG, "There is an error received from InMarket SDK. Error received: " + error);
    }

    @Override
    public void engagementNotAvailable() {
        PerkLogger.d(LOG_TAG, "Ad is not available from InMarket.");
    }

    @Override
    public void onStartM2MService() {
        PerkLogger.d(LOG_TAG, "InMarket SDK has started successfully.");
    }

    @Override
    public void onAvailableOpps(JSONObject opps) {
        PerkLogger.d(LOG_TAG, "List of opportunities available from InMarket SDK are: " + opps);
    }

    @Override
    public void onDetection(JSONObject beacon) {
        PerkLogger.d(LOG_TAG, "Available checkin opporunities in nearby area are: " + beacon);
    }
}
