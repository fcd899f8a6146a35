/*
 * Stand-in for the Fyber SDK, which no package registry serves. It keeps the user id the app starts
 * it with and contacts no server.
 */
package com.fyber;

import android.app.Activity;

public class Fyber {

    private static Settings sSettings;

    private Fyber() {
    }

    public static SdkConfigurator with(String appId, Activity activity) {
        return new SdkConfigurator();
    }

    public static class SdkConfigurator {
        private String mUserId;

        SdkConfigurator() {
        }

        public SdkConfigurator withSecurityToken(String securityToken) {
            return this;
        }

        public SdkConfigurator withUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public Settings start() {
            sSettings = new Settings(mUserId);
            return sSettings;
        }
    }

    public static class Settings {
        private final String mUserId;

        Settings(String userId) {
            mUserId = userId;
        }

        public Settings notifyUserOnCompletion(boolean notify) {
            return this;
        }
    }
}
