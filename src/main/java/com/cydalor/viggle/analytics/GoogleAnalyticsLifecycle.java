/*
 * Listener form of the analytics base activities: onCreate and onDestroy raise and lower the
 * shared GoogleAnalyticsManager reference count using ViggleApp's application context, keeping the
 * tracker session open while registered, and the log methods forward to the manager.
 */
package com.cydalor.viggle.analytics;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.interfaces.LifecycleListener;

import java.util.Map;

public class GoogleAnalyticsLifecycle extends LifecycleListener implements AnalyticsConstants {
    private GoogleAnalyticsManager analyticsManager;

    @Override
    public void onCreate() {
        analyticsManager = GoogleAnalyticsManager.getInstance().incrementActivityCount(ViggleApp.getAppContext());
    }

    @Override
    public void onDestroy() {
        analyticsManager.decrementActivity();
    }

    public void logEvent(String section, String screenName, String eventName, Map<String, String> details) {
        analyticsManager.logEvent(section, screenName, eventName, details);
    }

    public void logError(String errorID, String message, Exception exception) {
        analyticsManager.logError(errorID, message, exception);
    }

}
