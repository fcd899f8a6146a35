/*
 * Stand-in for the Fyber SDK, which no package registry serves. It keeps the start settings the app
 * gives and contacts no server.
 */
package com.fyber;

import android.app.Activity;

public class Fyber {

    private static Settings sSettings;

    private final String mAppId;
    private final Activity mActivity;

    private Fyber(String appId, Activity activity) {
        mAppId = appId;
        mActivity = activity;
    }

    public static SdkConfigurator with(String appId, Activity activity) {
        return new SdkConfigurator(new Fyber(appId, activity));
    }

    public static class SdkConfigurator {
        private final Fyber mFyber;
        private String mSecurityToken;
        private String mUserId;

        SdkConfigurator(Fyber fyber) {
            mFyber = fyber;
        }

        public SdkConfigurator withSecurityToken(String securityToken) {
            mSecurityToken = securityToken;
            return this;
        }

        public SdkConfigurator withUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public Settings start() {
            sSettings = new Settings(mFyber.mAppId, mUserId, mSecurityToken);
            return sSettings;
        }
    }

    public static class Settings {
        private final String mAppId;
        private final String mUserId;
        private final String mSecurityToken;
        private boolean mNotifyUserOnCompletion = true;

        Settings(String appId, String userId, String securityToken) {
            mAppId = appId;
            mUserId = userId;
            mSecurityToken = securityToken;
        }

        public Settings notifyUserOnCompletion(boolean notify) {
            mNotifyUserOnCompletion = notify;
            return this;
        }
    }
}
