/*
 * Sends contact-us feedback through one shared controller that builds the Retrofit client once and
 * reuses it for every request. Each call queues an asynchronous POST tagged with source "Android".
 * The outcome comes back through ContactUsResponseCallback: onSuccess with the parsed Feedback
 * when a body arrives, otherwise onFailure.
 */
package com.cydalor.viggle.request.contactUs;

import com.cydalor.viggle.model.Feedback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles execution of requests to Contact Us API
 */
public class ContactUsAPIRequestController {

    private static ContactUsAPIRequestController sInstance;

    private ContactUsAPIFacade mContactUsAPIFacade;

    /**
     * Creates the controller on the first call and returns that same one afterwards.
     */
    public static ContactUsAPIRequestController getInstance() {
        if (sInstance == null) {
            sInstance = new ContactUsAPIRequestController();
        }

        return sInstance;
    }

    private ContactUsAPIRequestController() {
        // Gson turns the JSON reply into Feedback. The base URL supplies only the host, since the
        // endpoint path is absolute.
        mContactUsAPIFacade = new Retrofit.Builder()
                .baseUrl("https://contact-app.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ContactUsAPIFacade.class);
    }

    public void executeFeedbackRequest(String name, String emailId, String reason,
                                        String message, final ContactUsResponseCallback responseCallback) {

        Call<Feedback> feedbackCall = mContactUsAPIFacade.executeFeedbackRequest(name, emailId, reason, message, "Android");

        // On Android, Retrofit runs these callbacks on the main thread.
        feedbackCall.enqueue(new Callback<Feedback>() {
            @Override
            public void onResponse(Call<Feedback> call, Response<Feedback> response) {
                Feedback serverResponse = null;
                if (response != null) {
                    serverResponse = response.body();
                }

                // Retrofit gives a null body for a non-2xx response, so HTTP errors as well as an
                // empty reply take the failure path.
                if (serverResponse != null) {
                    if (responseCallback != null) {
                        responseCallback.onSuccess(serverResponse);
                    }
                } else {
                    notifyFailure(null, responseCallback);
                }
            }

            @Override
            public void onFailure(Call<Feedback> call, Throwable t) {
                // Network and conversion errors also report failure, and the Throwable is not
                // passed on.
                notifyFailure(null, responseCallback);
            }
        });
    }

    /**
     * Both failure paths pass null, so callers always receive a null errorMessage.
     */
    private void notifyFailure(String errorMessage, ContactUsResponseCallback responseCallback) {
        // Notify the failure to the client
        if (responseCallback != null) {
            responseCallback.onFailure(errorMessage);
        }
    }

    /**
     * Response callback interface for Contact Us API requests
     */
    public interface ContactUsResponseCallback {
        void onSuccess(Feedback feedback);
        void onFailure(String errorMessage);
    }

}
