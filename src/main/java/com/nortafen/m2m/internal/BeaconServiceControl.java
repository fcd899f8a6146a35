/*
 * Static wrapper that forwards start, stop, status, ranging and sleep-reset requests to
 * BeaconService.
 */
package com.nortafen.m2m.internal;

import android.content.Context;

import com.nortafen.m2m.internal.beaconservice.BeaconService;

public class BeaconServiceControl {
    private static final String TAG = ("inmarket." + BeaconServiceControl.class.getSimpleName());

    public static boolean isStarted() {
        return BeaconService.isStarted();
    }

    public static void start(Context context) {
        BeaconService.start(context);
    }

    public static void stop(Context context) {
        // The context argument is not used; BeaconService.stop takes none.
        BeaconService.stop();
    }

    public static void doSpecialRanging(Context context, int number, int seconds) {
        // Special ranging is skipped silently when the service is not running.
        if (BeaconService.isStarted()) {
            BeaconService.doSpecialRanging(context, number, seconds);
        }
    }

    public static void resetSleepTime(Context context) {
        BeaconService.resetSleepTime(context);
    }
}
