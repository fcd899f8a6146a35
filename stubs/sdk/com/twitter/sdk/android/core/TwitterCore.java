/*
 * Stand-in for Twitter Kit (twitter-core), which no package registry serves. Sign-in through it is
 * not available: authorization always fails, so no session is ever active and no tweet is sent.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static TwitterCore sInstance;

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>() {
        @Override
        public TwitterSession getActiveSession() {
            return null;
        }

        @Override
        public void clearActiveSession() {
        }
    };

    public static synchronized TwitterCore getInstance() {
        if (sInstance == null) {
            sInstance = new TwitterCore();
        }
        return sInstance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /**
     * Needs an active session, as the real SDK does; there never is one here.
     */
    public TwitterApiClient getApiClient() {
        throw new IllegalStateException("Must have valid session. Did you authenticate with Twitter?");
    }
}
