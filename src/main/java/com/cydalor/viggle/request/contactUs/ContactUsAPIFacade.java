/*
 * Retrofit interface for one form-encoded POST to /contact-api. Its five fields become the request
 * body, and the JSON reply is turned into Feedback by the converter of the Retrofit instance that
 * creates it.
 */
package com.cydalor.viggle.request.contactUs;

import com.cydalor.viggle.model.Feedback;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ContactUsAPIFacade {

    /**
     * The leading slash makes the path resolve from the host root, so any path in the base URL is
     * ignored.
     */
    @POST("/contact-api")
    @Headers({"Content-Type: application/x-www-form-urlencoded; charset=UTF-8", "Accept: application/json"})
    @FormUrlEncoded
    Call<Feedback> executeFeedbackRequest(@Field("name") String name, @Field("email") String email,
                                          @Field("reason") String reason, @Field("message") String message,
                                          @Field("source") String source);
}
