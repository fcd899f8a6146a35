/*
 * Preference-screen form of the analytics base activity: creation registers with the shared
 * GoogleAnalyticsManager, destruction unregisters, and logging forwards to the manager.
 */
package com.cydalor.viggle.analytics;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cydalor.viggle.util.ApiDownloadManager;

import java.util.Map;

public class GoogleAnalyticsPreferenceActivity extends PreferenceActivity implements AnalyticsConstants {
    private GoogleAnalyticsManager analyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsManager = GoogleAnalyticsManager.getInstance().incrementActivityCount(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        analyticsManager.decrementActivity();
        // Destruction also cancels any API download requests tied to this activity through
        // ApiDownloadManager.
        ApiDownloadManager.cancelAllRequestsForActivity(this);
    }

    public void logEvent(String section, String screenName, String eventName, Map<String, String> details) {
        analyticsManager.logEvent(section, screenName, eventName, details);
    }

    public void logError(String errorID, String message, Exception exception) {
        analyticsManager.logError(errorID, message, exception);
    }
}
