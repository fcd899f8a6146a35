/*
 * Stand-in for the Google Analytics for Android v1 tracker, which no package registry serves. It
 * keeps the session state and queues nothing, so dispatch has nothing to send.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker sInstance;

    private boolean sessionStarted;

    private GoogleAnalyticsTracker() {
    }

    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsTracker();
        }
        return sInstance;
    }

    public void startNewSession(String accountId, int dispatchPeriodSeconds, Context context) {
        this.sessionStarted = true;
    }

    public void setProductVersion(String version, String versionCode) {
    }

    public void trackPageView(String page) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public boolean setCustomVar(int index, String name, String value) {
        return sessionStarted;
    }

    public boolean dispatch() {
        return false;
    }

    public void stopSession() {
        sessionStarted = false;
    }
}
