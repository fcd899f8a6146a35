/*
 * Stand-in for Twitter Kit (twitter-core), which no package registry serves. Sign-in through it is
 * not available: authorization always fails, so no session is ever active and no tweet is sent.
 */
package com.twitter.sdk.android.core;

import retrofit2.Response;

public class Result<T> {

    public final T data;
    public final Response response;

    public Result(T data, Response response) {
        this.data = data;
        this.response = response;
    }
}
