/*
 * Stand-in for Twitter Kit (twitter-core), which no package registry serves. Sign-in through it is
 * not available: authorization always fails, so no session is ever active and no tweet is sent.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
