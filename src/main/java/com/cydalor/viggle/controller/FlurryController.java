package com.cydalor.viggle.controller;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.cydalor.viggle.util.Constants;

/**
 * A Controller for initializing the Flurry SDK
 */
public class FlurryController {
    /**
     * Whether {@link #initializeFlurrySDK(Context)} has already initialized the SDK
     */
    private static boolean sIsFlurrySDKInitialized = false;

    /**
     * Initializes the Flurry library and takes the Build Mode into Consideration
     * @param context The context using which this call is made
     */
    public static void initializeFlurrySDK(Context context){
        // Repeated calls do nothing. The flag is set only after init returns, so if init throws,
        // the next call runs the whole setup again.
        if(sIsFlurrySDKInitialized){
            // Work done get out of this method
            return;
        }
        // Enable FlurryAgent Logs
        FlurryAgent.setLogEnabled(true);

        // Set the Final Log Level according to the values in the Build
        switch (Constants.BUILD_MODE) {
            case DEV:
                // Makes framework to log `debug` and `verbose` messages
                FlurryAgent.setLogLevel(Log.VERBOSE);
                break;
            case QE:
                // Makes the framework to log even `info` and `warn` messages
                FlurryAgent.setLogLevel(Log.INFO);
                break;
            // A build mode with no case here leaves Flurry's own default log level.
            case PROD:
                // Makes framework to log only `error` messages
                FlurryAgent.setLogLevel(Log.ERROR);
                break;
        }
        // Set the Version for our Application
        FlurryAgent.setVersionName("3.24.0.3");
        // Do not report the location
        FlurryAgent.setReportLocation(false);
        // Let Flurry capture uncaught exceptions
        FlurryAgent.setCaptureUncaughtExceptions(true);

        // Enable event logging
        FlurryAgent.setLogEvents(true);
        // Initialize the session with the API key
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
        // Specify that the Flurry SDK is initialized properly
        sIsFlurrySDKInitialized = true;
    }
}
