/*
 * Stand-in for the Flurry analytics SDK in the static form the app calls (the served 12.x moved
 * these calls to FlurryAgent.Builder). It keeps the logging settings and reports nothing; with
 * logging on, events are written to logcat.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean sLogEnabled;
    private static int sLogLevel = Log.WARN;
    private static boolean sLogEvents;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void setVersionName(String versionName) {
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
        log(Log.DEBUG, "Session ended for " + context);
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        log(Log.ERROR, "Error " + errorId + ": " + message);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (sLogEvents) {
            log(Log.DEBUG, "Event " + eventId + " " + parameters);
        }
    }

    private static void log(int priority, String message) {
        if (sLogEnabled && priority >= sLogLevel) {
            Log.println(priority, TAG, message);
        }
    }
}
