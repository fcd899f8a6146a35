/*
 * Web client for the settings activity that intercepts three exact URL strings the settings page
 * navigates to and lets every other URL load normally. Both shouldOverrideUrlLoading variants, the
 * request-based one used on API 24 and later and the string-based one on older platforms, reject
 * null or empty URLs and then go through handleUrl. The two opt-out URLs are passed whole to the
 * manager singleton, and the close URL finishes the activity. onPageFinished reaches back into the
 * activity to hide its loading indicator.
 */
package com.jalsafen.nielsenplayer.nielsen.view;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsafen.nielsenplayer.nielsen.NielsenManager;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

class NielsenWebViewClient extends WebViewClient {

    private static final String TAG = "NielsenPlayer_" + NielsenWebViewClient.class.getSimpleName();

    /**
     * Either lookup may yield null, so each use checks before calling the activity.
     */
    private final PerkWeakReference<NielsenMeasurementSettingsActivity> activityRef;

    NielsenWebViewClient(NielsenMeasurementSettingsActivity activity) {
        activityRef = new PerkWeakReference<>(activity);
    }

    // Handles the special URLs sent by the settings page; returns true when the URL was consumed
    private boolean handleUrl(String url) {

        PerkLogger.d(TAG, "URL loaded on page: " + url);

        // Matching is by exact string equality, so a trailing slash or query does not match;
        // callers filter null first, because a switch on a null String throws.
        switch (url) {

            case "nielsenappsdk://0":
            case "nielsenappsdk://1": {

                // The whole URL is passed on, leaving the manager to read the 0 or 1; returning
                // true keeps the WebView from trying to open the custom scheme.
                NielsenManager.INSTANCE.updateOptOut(url);

                return true;
            }

            case "nielsen://close": {

                // The activity is taken out of the reference with remove and finished only if it
                // is still present.
                final NielsenMeasurementSettingsActivity activity = activityRef.remove();
                if (activity != null) {
                    activity.finish();
                }

                return true;
            }
        }

        // False lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        // Runs on every finished load, so the indicator is hidden after the first page and stays
        // hidden.
        NielsenMeasurementSettingsActivity activity = activityRef.get();
        if (activity != null) {
            activity.hideLoadingIndicator();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        Uri urlUri = request.getUrl();
        // A null URI or empty string lets the WebView proceed with its default handling.
        if (urlUri == null) {
            return false;
        }

        final String urlString = urlUri.toString();
        if (TextUtils.isEmpty(urlString)) {
            return false;
        }

        return handleUrl(urlString);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return handleUrl(url);
    }

}
