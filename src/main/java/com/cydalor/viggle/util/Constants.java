package com.cydalor.viggle.util;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * App-wide constants: the build mode, the names of the preference files and keys, and the hosts of
 * the older API.
 */
public class Constants
{
    public enum BuildMode
    {
        PROD, PROD_WITH_LOGS, QE, DEV
    }

    /**
     * The mode this build was made in. Only PROD turns off debug logging, the developer options and
     * the debug features of the SDKs.
     */
    public static final BuildMode BUILD_MODE = BuildMode.PROD;

    /**
     * The store the app was installed from, sent to the older API as store_src.
     */
    public enum StoreSource
    {
        GOOGLE_PLAY
    }

    public static final StoreSource STORE_SOURCE = StoreSource.GOOGLE_PLAY;

    public static final String APP_SETTINGS_PREFS = "APP_SETTINGS_PREFS_1";
    public static final String BOOTSTRAP_PREFS = "BOOTSTRAP_PREFS_1";

    public static final String VIGGLE_API_URL = "https://api.tvrewards.example";
    public static final String VIGGLE_DEV_API_URL = "https://api-dev.tvrewards.example";
    public static final String DEV_PREFIX = VIGGLE_DEV_API_URL;

    /**
     * Base of the older API's requests; the older login screen sets it back to VIGGLE_API_URL.
     */
    public static String BASE_API_URL = VIGGLE_API_URL;

    /**
     * Default of the bootstrap setting directv_enabled.
     */
    public static final String DIRECTV_ENABLED = "false";

    public static final Pattern PATTERN_EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

    public static final String BUGSENSE_API_KEY = "YOUR_BUGSENSE_API_KEY";
}
