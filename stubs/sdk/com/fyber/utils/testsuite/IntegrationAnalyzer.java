/*
 * Stand-in for the Fyber SDK, which no package registry serves. The stand-in has no mediated networks to
 * test, so the test suite only logs that it is not available.
 */
package com.fyber.utils.testsuite;

import android.app.Activity;

import com.fyber.utils.FyberLogger;

public class IntegrationAnalyzer {
    public static void showTestSuite(Activity activity) {
        FyberLogger.w("IntegrationAnalyzer", "Test suite is not available in " + activity.getClass().getSimpleName());
    }
}
