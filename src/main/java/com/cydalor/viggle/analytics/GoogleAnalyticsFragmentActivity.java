/*
 * Ties the shared analytics session to this activity's lifetime: onCreate registers with the
 * GoogleAnalyticsManager singleton, which opens the tracker session for the first registrant.
 * onDestroy unregisters, dispatching queued data and closing the session once none remain.
 */
package com.cydalor.viggle.analytics;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.Map;

public abstract class GoogleAnalyticsFragmentActivity extends FragmentActivity implements AnalyticsConstants {
    private GoogleAnalyticsManager analyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsManager = GoogleAnalyticsManager.getInstance().incrementActivityCount(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each onCreate must be matched by this call, or the count stays above zero and the
        // session stays open.
        analyticsManager.decrementActivity();
    }

    public void logEvent(String section, String screenName, String eventName, Map<String, String> details) {
        analyticsManager.logEvent(section, screenName, eventName, details);
    }

    /**
     * The manager reads the exception's class and message, so exception must not be null.
     */
    public void logError(String errorID, String message, Exception exception) {
        analyticsManager.logError(errorID, message, exception);
    }

}
