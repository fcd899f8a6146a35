package com.cydalor.viggle.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.comscore.analytics.comScore;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.FlurryController;
import com.cydalor.viggle.controller.onesignal.OneSignalController;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.jalsafen.util.PerkLogger;

/**
 * Single point util class for managing the state of activities.
 */
public class ApplicationUtil implements Application.ActivityLifecycleCallbacks{

    /**
     * This instance must be registered as the application's lifecycle callback. Callbacks arrive
     * on the main thread, so the fields are not synchronized.
     */
    public static final ApplicationUtil INSTANCE = new ApplicationUtil();
    private static final String LOG_TAG = ApplicationUtil.class.getSimpleName();

    /**
     * Number of started activities that have not yet stopped. A value above zero means the app is
     * in the foreground.
     */
    private int mActivityCount = 0;
    /** Set once the launch event has been tracked for this process. */
    private boolean mLaunchTracked = false;
    /** Set when the last stopped activity was stopped for a configuration change. */
    private boolean mChangingConfigurations = false;
    /**
     * Held weakly so an activity that is no longer shown can still be garbage collected.
     */
    private  ViggleWeakReference<Activity> mCurrentActivityRef = null;

    /** Private constructor to avoid the instantiation of the instance from outside of the class. */
    private ApplicationUtil() {
    }

    public Activity getCurrentActivity() {
        return mCurrentActivityRef != null ? mCurrentActivityRef.get() : null;
    }

    public boolean isApplicationInForeground() {
        return mActivityCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        PerkLogger.d(LOG_TAG, "Activity created: " + activity);

        // Haven't received start before create. Hence, just reference the activity.
        Activity currentActivity = mCurrentActivityRef != null ? mCurrentActivityRef.get() : null;
        if(currentActivity == null) {
            mCurrentActivityRef = new ViggleWeakReference<Activity>(activity);
        }

        // This runs only for the first activity created in the process.
        if (!mLaunchTracked) {
            mLaunchTracked = true;

            FlurryController.initializeFlurrySDK(activity);
            AnalyticsManager.getInstance(activity).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_APPLICATION_LAUNCH, null, activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        PerkLogger.d(LOG_TAG, "Activity started: " + activity);

        // Application has opened if this is the first started activity.
        if (mActivityCount == 0 && !mChangingConfigurations) {

            AnalyticsManager.getInstance(activity).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_APPLICATION_OPEN, null, activity);

            // get location when there is any valid activity
            OneSignalController.INSTANCE.updateUserLocationSegment(activity);

            PerkLogger.d(LOG_TAG, "Application has started with activity: " + activity);
        }

        mChangingConfigurations = false;
        mActivityCount++;

        if(mCurrentActivityRef != null) {
            mCurrentActivityRef.clear();
            mCurrentActivityRef = null;
        }

        // The activity started most recently becomes the current one, replacing any earlier
        // reference.
        mCurrentActivityRef = new ViggleWeakReference<Activity>(activity);

    }

    @Override
    public void onActivityResumed(Activity activity) {
        PerkLogger.d(LOG_TAG, "Activity resumed: " + activity);

        Activity currentActivity = mCurrentActivityRef != null ? mCurrentActivityRef.get() : null;
        // The reference is replaced only when it points to a different live activity. If it was
        // already cleared, it stays null.
        if(currentActivity != null && currentActivity != activity) {
            mCurrentActivityRef.clear();
            mCurrentActivityRef = null;

            mCurrentActivityRef = new ViggleWeakReference<Activity>(activity);
        }

        comScore.onEnterForeground();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PerkLogger.d(LOG_TAG, "Activity paused: " + activity);

        comScore.onExitForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        PerkLogger.d(LOG_TAG, "Activity stopped: " + activity);

        mActivityCount--;
        // Application is exiting only if there is no more activity.
        if (mActivityCount <= 0) {
            mActivityCount = 0;
            mChangingConfigurations = activity.isChangingConfigurations();

            if (!mChangingConfigurations) {
                AnalyticsManager.getInstance(activity).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_APPLICATION_CLOSE, null, activity);
                PerkLogger.d(LOG_TAG, "Application has went into background after exiting: " + activity);
            }
        }

        Activity currentActivity = mCurrentActivityRef != null ? mCurrentActivityRef.get() : null;
        // The reference is cleared only when the stopped activity is the current one. With the
        // usual order (A pauses, B starts, A stops), B stays referenced.
        if (currentActivity != null && currentActivity == activity) {
            if(mCurrentActivityRef != null) {
                mCurrentActivityRef.clear();
                mCurrentActivityRef = null;
            }
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        PerkLogger.d(LOG_TAG, "Activity destroyed: " + activity);
    }
}
