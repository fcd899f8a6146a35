/*
 * Groups the callbacks the VAPP JavaScript interface reaches through into three nested interfaces:
 * web view data (request headers and game type), ad state and closing or finishing of an ad, and
 * finishing or reaching the hosting activity. One implementer returns each group from its own
 * accessor, so the interface only needs that object.
 */
package com.cydalor.viggle.vapp;

import android.app.Activity;

import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;

import java.util.Map;

public interface VAPPJavascriptInterfaceCallback {

    interface WebViewCallback {
        Map<String, String> getHeaders();
        VAPPGameType getGameType();
    }

    interface AdCallback {
        AdModel getAd();
        AdUnit getAdUnit();
        void closeAd(AdModel ad, boolean shouldPromptUserToFinish, boolean forceClose);
        boolean shouldSkipFireCompletion();
        void onAdFinished(AdUnit adUnit, AdModel ad, boolean isCompleted, boolean hasError);
    }

    interface ActivityCallback {
        void finishActivity(boolean fireCompletion);
        Activity getVAPPWebViewActivity();
    }

    AdCallback getAdCallback();
    ActivityCallback getActivityCallback();
    WebViewCallback getWebViewCallback();
}
