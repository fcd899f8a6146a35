/*
 * Stand-in for the LoopMe SDK, which no package registry serves.
 */
package com.loopme;

import android.content.Context;

public class LoopMeSdk {
    public static void setGdprConsent(Context context, boolean consent) {
    }
}
