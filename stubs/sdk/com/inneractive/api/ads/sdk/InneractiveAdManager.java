/*
 * Stand-in for the Inneractive SDK, which no package registry serves. It keeps its settings and contacts no
 * server.
 */
package com.inneractive.api.ads.sdk;

import android.content.Context;

public class InneractiveAdManager {
    private static Context sContext;
    private static Boolean sGdprConsent;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static String getVersion() {
        return "6.5.6";
    }

    public static void setGdprConsent(boolean consent) {
        sGdprConsent = consent;
    }
}
