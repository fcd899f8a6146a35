/*
 * Opens a web address outside the home screen by handing it to IntentUtil. No intent is returned,
 * so the base class starts nothing itself.
 */
package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.content.Intent;

import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.IntentUtil;
import com.jalsafen.request.util.EnvironmentUtil;

/**
 * Defines behavior for opening an external URL
 */
class OpenExternalUriAction extends OpenActivityAction {

    private final String mUrl;

    OpenExternalUriAction(String url) {
        // Only this exact address is swapped for the environment-dependent one. Any other address
        // is kept as given.
        if (url.equals("https://v2.rewards-portal.example/webview/apps/tv")) {
            mUrl = getPerkAppsUrl();
        } else {
            mUrl = url;
        }
    }

    @Override
    Intent getOpeningActivityIntent(Activity fromActivity) {
        IntentUtil.openUrl(fromActivity, mUrl);
        return null;
    }

    private static String getPerkAppsUrl() {
        // The DEV environment gets the development host. Every other environment gets the
        // production address.
        return ViggleApp.getCurrentEnvironment() == EnvironmentUtil.Environment.DEV ?
                "https://dev.rewards-portal.example/webview/apps/tv" :
                "https://v2.rewards-portal.example/webview/apps/tv";
    }
}
