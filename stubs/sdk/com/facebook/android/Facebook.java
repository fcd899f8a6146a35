/*
 * Stand-in for the legacy Facebook Android SDK 3.x (com.facebook.android), whose classes the served
 * facebook-android-sdk 4.38.1 no longer has. Sign-in through it is not available: authorize reports
 * a cancelled login, no token is ever issued and Graph requests fail as without network.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Holds an access token and its expiry (0 = never expires); the session is valid while a token is
 * set and not expired.
 */
public class Facebook {

    private final String appId;
    private String accessToken = null;
    private long accessExpires = 0;

    public Facebook(String appId) {
        this.appId = appId;
    }

    /**
     * Sign-in is not available: the listener is told the login was cancelled.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        listener.onCancel();
    }

    /**
     * No login activity is ever started, so there is no result to handle.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returns false: no token service is available to extend the token, so the listener is not
     * called.
     */
    public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener) {
        return false;
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public String request(String graphPath) throws MalformedURLException, IOException {
        return request(graphPath, new Bundle(), "GET");
    }

    /**
     * The Graph API cannot be reached through this stand-in; the request fails as without network.
     */
    public String request(String graphPath, Bundle params, String httpMethod)
            throws java.io.FileNotFoundException, MalformedURLException, IOException {
        throw new IOException("Facebook Graph API not available for " + appId + ": " + graphPath);
    }

    public boolean isSessionValid() {
        return accessToken != null
                && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public interface ServiceListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(Error e);
    }
}
