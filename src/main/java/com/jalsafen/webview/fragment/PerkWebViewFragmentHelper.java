/*
 * Carries a web page fragment's state through its lifecycle: configure stores the url, token and
 * bridge choice, attach records the Activity, view creation inflates the web view, and activity
 * creation installs the JavaScript bridge and loads the url. Pause, resume and destroy are
 * forwarded to the web view, and destroy also sends a local page-closed broadcast. Acting as the
 * bridge's WebHost, it exposes the token, Activity and web view, and can close the page from any
 * thread.
 */
package com.jalsafen.webview.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;
import com.jalsafen.webview.R;
import com.jalsafen.webview.bridge.JsBridge;
import com.jalsafen.webview.bridge.WebHost;
import com.jalsafen.webview.bridge.partner.PartnerWebInterface;
import com.jalsafen.webview.view.PerkWebView;

/**
 * Holds the web view state behind {@link PerkWebViewFragment}.
 */
class PerkWebViewFragmentHelper implements WebHost {

    private static final String TAG = PerkWebViewFragmentHelper.class.getSimpleName();

    /**
     * Held weakly unless the Activity's class is anonymous or carries AnonymousClassAnnotation, so
     * a detached Activity can be collected; callers must allow get() to return null.
     */
    private PerkWeakReference<Activity> activityRef = null;
    private PerkWebView webView = null;

    private String url = null;
    private String accessToken = null;
    private boolean useAltClient = false;


    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the web view and keep it for the other lifecycle calls.
        webView = (PerkWebView) inflater.inflate(R.layout.com_jalsafen_webview_fragment_web_view, container, false);
        assert webView != null;
        return webView;
    }

    void resumeWebView() {
        if (webView != null) {
            webView.resumeWebView();
        } else {
            PerkLogger.log(TAG, "Web view is not valid when onResume is called in fragment");
        }
    }

    void setActivity(Activity activity) {
        if (activity != null) {
            activityRef = new PerkWeakReference<Activity>(activity);
        } else if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }
    }

    /**
     * Runs after createView and setPageParams, as the fragment calls onCreateView before
     * onActivityCreated and configure before attaching; the url already carries access_token when
     * a token was given.
     */
    void initWebView(Bundle savedInstanceState) {
        if (webView != null) {
            String deviceInfo = DeviceInfoUtil.INSTANCE.getDeviceInfo(webView.getContext());
            // The helper itself is passed as the WebHost, so the bridge reaches the token,
            // Activity and closeActivity through it.
            JsBridge bridge = useAltClient ? new PartnerWebInterface(deviceInfo, this) : new JsBridge(deviceInfo, this);
            webView.setJavascriptInterface(bridge);
            webView.loadUrl(this.url);
        } else {
            PerkLogger.log(TAG, "Web view is not valid when onActivityCreated is called in fragment");
        }
    }

    /**
     * Only stores values; they take effect when initWebView runs, so a later call does not reload
     * a page that is already loaded.
     */
    void setPageParams(String url, String accessToken, boolean useAltClient) {
        this.url = url;
        this.accessToken = accessToken;
        this.useAltClient = useAltClient;
    }

    /**
     * Closes the page: pops the fragment back stack, or finishes the activity if nothing was popped.
     */
    @Override
    public void closeActivity(final boolean animate) {
        // We need to run it in UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // The Activity is read from activityRef when the runnable runs, not when it is posted, so
        // a detach in between ends in the log-and-return path below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // We pop out the fragment from stack.
                    Activity currentActivity = activityRef != null ? activityRef.get() : null;

                    if (currentActivity == null) {
                        PerkLogger.log(TAG, "Activity is not valid when we try to close perk web view fragment.");
                        return;
                    }

                    boolean doFinal;

                    if (currentActivity instanceof FragmentActivity) {
                        // A FragmentActivity uses the support FragmentManager, any other activity
                        // uses the default FragmentManager.
                        FragmentManager fm = ((FragmentActivity) currentActivity).getSupportFragmentManager();

                        // popBackStackImmediate returns false when the back stack was empty; only
                        // then is the activity finished, so a page that is the activity's only
                        // content closes the whole screen.
                        doFinal = !fm.popBackStackImmediate();
                    } else {
                        doFinal = !currentActivity.getFragmentManager().popBackStackImmediate();
                    }

                    if (doFinal) {
                        currentActivity.finish();
                    }

                } catch (Exception ex) {
                    PerkLogger.log(TAG, "Error while popping out the fragment.", ex);
                }
            }
        });
    }

    void pauseWebView() {
        if (webView != null) {
            webView.pauseWebView();
        } else {
            PerkLogger.log(TAG, "Web view is not valid when onPause is called in fragment");
        }
    }

    /**
     * Called from onDestroyView, before onDetach clears the Activity, so the broadcast normally
     * goes through the Activity; the web view's context is the fallback when the Activity was
     * already collected.
     */
    void destroyWebView() {
        Context context = null;

        if (webView != null) {
            context = webView.getContext();
            webView.destroyWebView();
            webView = null;
        } else {
            PerkLogger.log(TAG, "Web view is not valid when onDestroyView is called in fragment");
        }

        Activity currentActivity = activityRef != null ? activityRef.get() : null;
        if (currentActivity != null) {
            // The broadcast stays inside this app's process, as LocalBroadcastManager delivers
            // only to receivers registered with it.
            Intent intent = new Intent("com.jalsafen.action.PERK_WEB_PAGE_CLOSED");
            LocalBroadcastManager.getInstance(currentActivity).sendBroadcast(intent);
        } else {
            PerkLogger.log(TAG, "Activity is not valid when onDestroyView is called in fragment");

            if(context != null) {
                Intent intent = new Intent("com.jalsafen.action.PERK_WEB_PAGE_CLOSED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

    }

    @Override
    public String getToken() {
        return accessToken;
    }

    @Override
    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Delegates to the inflated view, so it is valid only between createView and destroyWebView,
     * which sets webView to null.
     */
    @Override
    public WebView getWebView() {
        return webView.getWebView();
    }
}
