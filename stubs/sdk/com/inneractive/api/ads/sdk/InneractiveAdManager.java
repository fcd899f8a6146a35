/*
 * Stand-in for the Inneractive SDK, which no package registry serves. It contacts no server.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveAdManager {
    public static void initialize(Context context) {
    }

    public static String getVersion() {
        return "6.5.6";
    }

    public static void setGdprConsent(boolean consent) {
    }
}
