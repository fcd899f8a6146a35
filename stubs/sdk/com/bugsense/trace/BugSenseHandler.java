/*
 * Stand-in for the BugSense crash-reporting SDK (com.bugsense.trace), which no package registry
 * serves. Crash reporting through it is not available: setup sends nothing.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

    private BugSenseHandler() {
    }

    public static void setup(Context context, String key) {
    }
}
