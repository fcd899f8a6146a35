/*
 * Stand-in for Twitter Kit (twitter-core), which no package registry serves. Sign-in through it is
 * not available: authorization always fails, so no session is ever active and no tweet is sent.
 */
package com.twitter.sdk.android.core.services;

import retrofit2.Call;

public interface StatusesService {
    Call<Object> update(String status, Long inReplyToStatusId, Boolean possiblySensitive,
            Double latitude, Double longitude, String placeId, Boolean displayCoordinates,
            Boolean trimUser, String mediaIds);
}
