/*
 * Stand-in for the Apsalar analytics SDK, which no package registry serves. It sends no events
 * anywhere.
 */
package com.apsalar.sdk;

import android.content.Context;

import org.json.JSONObject;

public class Apsalar {

    public static void setFBAppId(String facebookAppId) {
    }

    public static void startSession(Context context, String apiKey, String secret) {
    }

    public static void event(String eventName) {
    }

    public static void eventJSON(String eventName, JSONObject data) {
    }

    public static void setAge(int age) {
    }

    public static void setGender(String gender) {
    }
}
