/*
 * Builds web page URLs for the plastik terms and the privacy policy by appending a fixed path to a
 * base URL chosen from the current environment. Nothing is cached: each call reads the environment
 * again, so the switch listener it registers has no work to do.
 */
package com.cydalor.viggle.request.perk.search;

import android.content.Context;

import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.util.EnvironmentUtil;

/**
 * Handles the search API requests for the application. The controller is designed as a singleton
 */
public enum SearchAPIRequestController implements EnvironmentUtil.OnEnvironmentSwitchListener {
    INSTANCE;

    private static final String LOG_TAG = SearchAPIRequestController.class.getSimpleName();

    private static final String DEV_SEARCH_API_REQUEST_URL = "https://dev.backend.example";
    private static final String PROD_SEARCH_API_REQUEST_URL = "https://backend.example";

    private static final String PATH_PERK_PRIVACY = "/privacy";
    private static final String PATH_PERK_PLASTIK_TERMS = "/plastik/terms";
    private static final String PATH_PERK_ACCOUNT = "/profile";
    private static final String PATH_PERK_FORGOT_PASSWORD = "/authentication/forgot-password";

    /**
     * Example: with DEV as the current environment, the result is the DEV base URL followed by
     * /plastik/terms.
     */
    public String getPerkPlastikTermsUrl(Context context) {
        return getSearchAPIBaseUrl(EnvironmentUtil.INSTANCE.getCurrentEnvironment(context)) + PATH_PERK_PLASTIK_TERMS;
    }

    public String getPerkPrivacyPolicyUrl(Context context) {
        return getSearchAPIBaseUrl(EnvironmentUtil.INSTANCE.getCurrentEnvironment(context)) + PATH_PERK_PRIVACY;
    }

    /**
     * DEV and PROD each map to their own base URL; any other environment logs an error and yields
     * the PROD URL.
     */
    public String getSearchAPIBaseUrl(EnvironmentUtil.Environment env) {
        final String searchAPIBaseUrl;
        switch (env) {
            case DEV:
                searchAPIBaseUrl = DEV_SEARCH_API_REQUEST_URL;
                break;
            case PROD:
                searchAPIBaseUrl = PROD_SEARCH_API_REQUEST_URL;
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Environment is not supported for Search API requests.");
                searchAPIBaseUrl = PROD_SEARCH_API_REQUEST_URL;
                break;
        }
        return searchAPIBaseUrl;
    }


    @Override
    public void onEnvironmentSwitched(EnvironmentUtil.Environment env) {
        //Nothing to rebuild, the URLs are computed from the current environment on each call.
    }

    /**
     * Registers the enum for environment switches even though its callback is empty.
     */
    SearchAPIRequestController() {
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }
}
