/*
 * Stand-in for the LoopMe SDK, which no package registry serves. It keeps the consent it is given.
 */
package com.loopme;

import android.content.Context;

public class LoopMeSdk {
    private static Boolean sGdprConsent;

    public static void setGdprConsent(Context context, boolean consent) {
        sGdprConsent = consent;
    }
}
