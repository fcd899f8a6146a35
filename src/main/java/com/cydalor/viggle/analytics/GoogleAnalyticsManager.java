package com.cydalor.viggle.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Singleton that owns the GoogleAnalyticsTracker session. Activities register and
 * unregister themselves so the session stays open while at least one of them is alive,
 * and all "named" events of this App are sent through it.
 */
public class GoogleAnalyticsManager {

    private final String TAG = "GoogleAnalyticsManager";
    private static final String VIGGLE_ANALYTICS_ACCOUNT_NAME = "YOUR_ANALYTICS_ACCOUNT_ID";
    private static final String VIGGLE_ANALYTICS_ACCOUNT_TEST_NAME = "YOUR_TEST_ANALYTICS_ACCOUNT_ID";
    /**
     * Number of live registrants. The session starts when this rises from 0 and stops when it
     * falls back to 0.
     */
    private int numReferences;
    private GoogleAnalyticsTracker tracker;

    // Construction
    private GoogleAnalyticsManager() {
        tracker = GoogleAnalyticsTracker.getInstance();
    }

    // Method that associates the referenced Activity with the Tracker
    public synchronized GoogleAnalyticsManager incrementActivityCount(Context applicationContext) {
        if (numReferences == 0) {
            // Only the first registrant opens a session; later ones share it.
            tracker.startNewSession(VIGGLE_ANALYTICS_ACCOUNT_NAME, AnalyticsConstants.DISPATCH_PERIOD, applicationContext);

            //Set the version of our app that will appear as a dimension in all reports.
            PackageManager pm = applicationContext.getPackageManager();
            try {
                // If the package lookup fails, the version is simply not set and the session still
                // runs.
                tracker.setProductVersion(pm.getPackageInfo(applicationContext.getPackageName(), 0).versionName, Integer.toString(pm.getPackageInfo(applicationContext.getPackageName(), 0).versionCode));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        ++numReferences;
        return this;
    }

    // Method that removes the referenced Activity from GoogleAnalyticsManager
    public synchronized void decrementActivity() {
        // Clamped at zero so an unmatched decrement cannot push the count negative and stop the
        // next session from starting.
        numReferences = Math.max(numReferences - 1, 0);
        // Queued hits are sent on every release, not only the last.
        tracker.dispatch(); // send any data that is queued up
        if (numReferences == 0) {
            tracker.stopSession();
        }
    }

    /**
     * Holds an Instance of the Singleton and allows Lazy Initialization (JDK)
     */
    private static class AnalyticsManagerHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance is created lazily
         * and only once, without explicit locking.
         */
        public static GoogleAnalyticsManager instance = new GoogleAnalyticsManager();
    }

    /**
     * Retrieves the GoogleAnalyticsManager and returns the Singleton GoogleAnalyticsManager
     *
     * @return {@link GoogleAnalyticsManager}
     */
    public static GoogleAnalyticsManager getInstance() {
        return AnalyticsManagerHolder.instance;
    }

    /**
     * Logs an event for this view
     *
     * @param section   -- who is the group that we can establish a view for
     * @param screenNam -- who is specific to the screen name for the Events
     * @param event     -- what was done?
     * @param fields    -- optional map object to describe a list of parameters, if there are none
     *                  anticipated then this will be left null
     */
    public void logEvent(String section, String screenNam, String event, Map<String, String> fields) {
        String category;
        String action;
        String label;

        // Guarantee that we don't have any null values
        if (null == section)
            section = "";

        if (null == screenNam)
            screenNam = "";

        if (null == event)
            event = "";

        // Check first to see if this Event Triggers a view
        if (StringUtils.equals(event, "ScreenView")) {
            String[] sectionEncoded = new String[2];
            sectionEncoded[0] = URLEncoder.encode(section);
            sectionEncoded[1] = URLEncoder.encode(screenNam);

            String url = "oda/" + sectionEncoded[0] + "/" + sectionEncoded[1];
            tracker.trackPageView(url);
        }

        category = section;
        action = section + ":" + screenNam;
        // Example: section "Home", screen "Menu" and event "Tap" give category "Home", action
        // "Home:Menu" and label "Home:Menu:Tap".
        label = section + ":" + screenNam + ":" + event;

        if (null != fields) {
            StringBuilder parameters = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                if (!first)
                    parameters.append(", ");
                parameters.append(entry.getKey() + ":" + entry.getValue());
                first = false;
            }

            // All the parameters are appended to the label as comma separated values
            tracker.trackEvent(category, action, label + " <" + parameters + ">", AnalyticsConstants.DEFAULT_VALUE);
        } else {

            // This code assumes that Event is not null
            tracker.trackEvent(category, action, label, AnalyticsConstants.DEFAULT_VALUE);
        }
    }

    public void logError(String errorID, String message, Exception exception) {
        // exception must be non-null. Custom variable slots 1 and 2 are overwritten on every
        // error.
        tracker.setCustomVar(1, "Exception", exception.getClass().getName());
        tracker.setCustomVar(2, "Reason", exception.getMessage());

        tracker.trackEvent("Error Tracker", errorID, message, AnalyticsConstants.DEFAULT_VALUE);
    }
}
