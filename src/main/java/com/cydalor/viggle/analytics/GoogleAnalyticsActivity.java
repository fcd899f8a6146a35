/*
 * Base Activity that keeps the shared GoogleAnalyticsManager's activity count in step with its own
 * lifetime, raising it in onCreate and lowering it in onDestroy, and passes logEvent and logError
 * unchanged to that manager.
 */
package com.cydalor.viggle.analytics;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

@Deprecated
public class GoogleAnalyticsActivity extends Activity implements AnalyticsConstants {
    private GoogleAnalyticsManager analyticsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsManager = GoogleAnalyticsManager.getInstance()
                .incrementActivityCount(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        analyticsManager.decrementActivity();
    }

    /**
     * Valid only after onCreate; before then analyticsManager is null and this call throws
     * NullPointerException.
     */
    public void logEvent(String section, String screenName, String eventName, Map<String, String> details) {
        analyticsManager.logEvent(section, screenName, eventName, details);
    }

    public void logError(String errorID, String message, Exception exception) {
        analyticsManager.logError(errorID, message, exception);
    }
}
