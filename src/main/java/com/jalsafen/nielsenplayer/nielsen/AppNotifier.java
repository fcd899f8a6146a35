/*
 * Receives Nielsen SDK events and feeds them back into NielsenManager's state. Code 2001 marks the
 * SDK initialized and then reports the held Activity as being in the foreground, code 2002 marks
 * it uninitialized, and every event is logged.
 */
package com.jalsafen.nielsenplayer.nielsen;

import android.app.Activity;

import com.nielsen.app.sdk.IAppNotifier;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

class AppNotifier implements IAppNotifier {

    private static final String TAG = "NielsenPlayer_" + AppNotifier.class.getSimpleName();

    /**
     * Held weakly so the notifier does not keep the Activity alive; the Activity may be gone by
     * the time the SDK reports its start.
     */
    private final PerkWeakReference<Activity> activityRef;

    AppNotifier(Activity activity) {
        super();

        activityRef = new PerkWeakReference<>(activity);
    }

    private void notifyForeground() {
        final Activity ACTIVITY = activityRef.remove();

        if (ACTIVITY == null) {
            PerkLogger.logError(TAG, "Calling Activity is not valid any more, that's why cannot notify Nielsen SDK is in foreground.");
            return;
        }

        NielsenManager.INSTANCE.sendAppInForeground(ACTIVITY);
    }

    @Override
    public void onAppSdkEvent(long currentTimeMillis, int eventCode, String message) {
        PerkLogger.d(TAG, "Event Number:" + currentTimeMillis + "\tEvent code: " + eventCode + "\tMessage:" + message);

        switch (eventCode) {
            case 2001: // SDK started
                NielsenManager.INSTANCE.onSdkInitialized();
                // Must run after onSdkInitialized, because sendAppInForeground only forwards once
                // the state is INITIALIZED.
                notifyForeground();
                break;
            case 2002: // SDK ended
                NielsenManager.INSTANCE.onSdkUninitialized();
                break;
            default:
                break;
        }
    }
}
