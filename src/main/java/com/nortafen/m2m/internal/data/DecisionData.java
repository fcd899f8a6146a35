package com.nortafen.m2m.internal.data;

import org.json.JSONObject;

/**
 * The latest decision of the server for this user. Its interstitial action handler is the URL of
 * the engagement to show; it is empty when there is none.
 */
public class DecisionData {

    private final JSONObject json;

    public DecisionData(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    public String getInterstitialActionHandler() {
        return json.optString("interstitial_action_handler", "");
    }

    public String getTitle() {
        return json.optString("title", "");
    }

    public String getMessage() {
        return json.optString("message", "");
    }

    public JSONObject toJson() {
        return json;
    }
}
