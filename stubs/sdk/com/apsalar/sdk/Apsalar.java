/*
 * Stand-in for the Apsalar analytics SDK, which no package registry serves. It keeps the session
 * settings and user details and sends no events anywhere.
 */
package com.apsalar.sdk;

import android.content.Context;

import org.json.JSONObject;

public class Apsalar {

    private static String sFacebookAppId;
    private static String sApiKey;
    private static int sAge;
    private static String sGender;

    public static void setFBAppId(String facebookAppId) {
        sFacebookAppId = facebookAppId;
    }

    public static void startSession(Context context, String apiKey, String secret) {
        sApiKey = apiKey;
    }

    public static void event(String eventName) {
    }

    public static void eventJSON(String eventName, JSONObject data) {
    }

    public static void setAge(int age) {
        sAge = age;
    }

    public static void setGender(String gender) {
        sGender = gender;
    }
}
