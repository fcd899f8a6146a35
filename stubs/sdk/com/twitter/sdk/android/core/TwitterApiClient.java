/*
 * Stand-in for Twitter Kit (twitter-core), which no package registry serves. Sign-in through it is
 * not available: authorization always fails, so no session is ever active and no tweet is sent.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {

    private TwitterApiClient() {
    }

    /**
     * The stand-in has no Twitter API to talk to.
     */
    public StatusesService getStatusesService() {
        return null;
    }
}
