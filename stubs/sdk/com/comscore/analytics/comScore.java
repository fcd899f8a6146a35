/*
 * Stand-in for the comScore analytics SDK, which no package registry serves. It keeps the settings
 * and the foreground state the app reports and measures nothing.
 */
package com.comscore.analytics;

import android.content.Context;

public class comScore {

    private static Context appContext;
    private static String customerC2;
    private static String publisherSecret;
    private static int autoUpdateIntervalSeconds;
    private static boolean autoUpdateInForegroundOnly;
    private static int foregroundCount;
    private static int activeUxCount;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    public static void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
        autoUpdateIntervalSeconds = intervalSeconds;
        autoUpdateInForegroundOnly = foregroundOnly;
    }

    public static void onEnterForeground() {
        foregroundCount++;
    }

    public static void onExitForeground() {
        foregroundCount = Math.max(0, foregroundCount - 1);
    }

    public static void onUxActive() {
        activeUxCount++;
    }

    public static void onUxInactive() {
        activeUxCount = Math.max(0, activeUxCount - 1);
    }
}
