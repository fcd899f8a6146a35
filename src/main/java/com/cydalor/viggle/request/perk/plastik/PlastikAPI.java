/*
 * Declares the Retrofit endpoints for the plastik card flow: a GET that checks the KYC limit and a
 * POST that submits a card order.
 */
package com.cydalor.viggle.request.perk.plastik;

import com.cydalor.viggle.model.perk.plastik.NullableResponse;
import com.cydalor.viggle.model.perk.plastik.PerkPlastikOrderRequest;
import com.jalsafen.request.PerkRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PlastikAPI {

    /**
     * The access token travels as a query parameter here, while the order endpoint sends
     * everything in the request body.
     */
    @GET("/v4/plastik/kyc.json")
    PerkRequest<NullableResponse> checkKyCLimit(@Query("access_token") String accessToken);

    @POST("/v4/plastik/create-card.json")
    PerkRequest<NullableResponse> createPlastikCardOrder(@Body PerkPlastikOrderRequest perkPlastikOrderRequest);
}
