/*
 * Retrofit interface for the device endpoints: PUT registers and DELETE unregisters, and both take
 * the access token as the path segment of the same URL.
 */
package com.jalsafen.request.device;

import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.model.Data;

import retrofit2.http.DELETE;
import retrofit2.http.PUT;
import retrofit2.http.Path;

interface DeviceAPI {
    @PUT("/v2/users/{access_token}/devices.json")
    PerkRequest<Data> registerDevice(@Path("access_token") String accessToken);

    @DELETE("/v2/users/{access_token}/devices.json")
    PerkRequest<Data> unregisterDevice(@Path("access_token") String accessToken);
}
