/*
 * Stand-in for the Nielsen App SDK, which no package registry serves. It measures nothing and
 * sends nothing: it reports that it started (event 2001) on the main thread, keeps the user's
 * opt-out choice the app reports, and serves a small local opt-out page whose links are the SDK's
 * opt-out URLs.
 */
package com.nielsen.app.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class AppSdk {

    private static final String TAG = "NielsenAppSdkStandIn";
    private static final int EVENT_STARTED = 2001;

    private static final String OPT_OUT_URL = "nielsenappsdk://1";
    private static final String OPT_IN_URL = "nielsenappsdk://0";
    private static final String CLOSE_URL = "nielsen://close";

    private final IAppNotifier mNotifier;
    private boolean mOptedOut;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        String appId = config == null ? null : config.optString("appid", null);
        mNotifier = notifier;
        if (appId == null || appId.isEmpty()) {
            Log.w(TAG, "No appid in the configuration; the SDK does not start.");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mNotifier != null) {
                    mNotifier.onAppSdkEvent(System.currentTimeMillis(), EVENT_STARTED, "AppSdk started");
                }
            }
        });
    }

    public void play(JSONObject channelInfo) {
    }

    public void loadMetadata(JSONObject contentMetadata) {
    }

    public void sendID3(String id3) {
    }

    public void stop() {
    }

    public void end() {
    }

    public void appInForeground(Context context) {
    }

    public void appInBackground(Context context) {
    }

    /** A local page offering to opt out or back in, and to close. */
    public String userOptOutURLString() {
        return "data:text/html,<html><body><p>Nielsen measurement is "
                + (mOptedOut ? "off" : "on") + " for this app.</p>"
                + "<p><a href=\"" + OPT_OUT_URL + "\">Opt out</a></p>"
                + "<p><a href=\"" + OPT_IN_URL + "\">Opt back in</a></p>"
                + "<p><a href=\"" + CLOSE_URL + "\">Close</a></p></body></html>";
    }

    /** Takes the URL the opt-out page sent; false for any other URL. */
    public boolean userOptOut(String url) {
        if (OPT_OUT_URL.equals(url)) {
            mOptedOut = true;
            return true;
        }
        if (OPT_IN_URL.equals(url)) {
            mOptedOut = false;
            return true;
        }
        return false;
    }
}
