/*
 * Stand-in for Twitter Kit (twitter-core), which no package registry serves. Sign-in through it is
 * not available: authorization always fails, so no session is ever active and no tweet is sent.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    /**
     * OAuth 1.0a tokens do not expire.
     */
    public boolean isExpired() {
        return false;
    }
}
