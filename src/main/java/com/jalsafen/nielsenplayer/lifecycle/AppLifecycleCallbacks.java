package com.jalsafen.nielsenplayer.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalsafen.nielsenplayer.nielsen.NielsenManager;
import com.jalsafen.util.PerkLogger;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells the Nielsen SDK when the app goes to the background and comes back: the app is in the
 * background once no activity is started.
 *
 * NielsenManager registers this from a running activity, which the SDK already counts as in the
 * foreground, so the app starts out in the foreground. That activity started before
 * registration; its stop still counts.
 */
public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "NielsenPlayer_" + AppLifecycleCallbacks.class.getSimpleName();

    /**
     * Activities started since registration and not stopped yet. Held weakly, by identity.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private boolean inForeground = true;

    /**
     * Whether the registering activity, started before registration and so not in the set, has not stopped yet.
     */
    private boolean registeringActivityStarted = true;

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);

        if (!inForeground) {
            inForeground = true;
            PerkLogger.d(TAG, "App came to the foreground with " + activity);
            NielsenManager.INSTANCE.sendAppInForeground(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!startedActivities.remove(activity)) {
            registeringActivityStarted = false;
        }

        // A configuration change stops the activity only to start its new instance right away.
        if (startedActivities.isEmpty() && !registeringActivityStarted && inForeground
                && !activity.isChangingConfigurations()) {
            inForeground = false;
            PerkLogger.d(TAG, "App went to the background with " + activity);
            NielsenManager.INSTANCE.sendAppInBackground(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only started and stopped activities decide foreground and background.
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only started and stopped activities decide foreground and background.
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only started and stopped activities decide foreground and background.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only started and stopped activities decide foreground and background.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only started and stopped activities decide foreground and background.
    }
}
