package com.nortafen.m2m;

import org.json.JSONObject;

/**
 * Callbacks of the m2m service to the host app. They are delivered on the main thread; JSON
 * arguments are never null.
 */
public interface M2MListenerInterface {

    /** An engagement (a page to show to the user) has arrived. */
    void engagementReceived();

    /** The engagement page is on screen. */
    void engagementShowing();

    /** The user has closed the engagement page. */
    void engagementDismissed();

    /** There is no engagement for the user right now. */
    void engagementNotAvailable();

    /** The service has been started. */
    void onStartM2MService();

    /** A beacon has been detected; holds its uuid, major, minor and rssi. */
    void onDetection(JSONObject beacon);

    /** Opportunities (engagements) available near the user. */
    void onAvailableOpps(JSONObject opps);

    /** An error, with its code and message. */
    void onError(JSONObject error);

    /** The decision data the server sent with a publisher init. */
    void onM2mDecisionWithData(JSONObject decisionData);
}
