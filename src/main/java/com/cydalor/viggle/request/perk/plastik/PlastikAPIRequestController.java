/*
 * Sends plastik KYC-limit and card-order requests through a Retrofit client that is built lazily,
 * with a base URL that depends on the current environment. Each public call first makes sure the
 * shared mPlastikAPI exists, then builds the request and runs it asynchronously with the caller's
 * listener wrapped in a PerkRequestFinishedListener. An exception thrown while building or sending
 * is logged and reported to the listener as UNEXPECTED_ERROR with a null response. The enum
 * singleton registers itself for environment switches when it is constructed, and each switch
 * rebuilds the client against the new base URL.
 */
package com.cydalor.viggle.request.perk.plastik;

import android.content.Context;

import com.cydalor.viggle.model.perk.plastik.NullableResponse;
import com.cydalor.viggle.model.perk.plastik.PerkPlastikOrderRequest;
import com.cydalor.viggle.request.perk.PerkRequestFinishedListener;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.request.util.EnvironmentUtil;

import java.util.Date;

/**
 * Handles the perk plastik API requests for the application. The controller is designed as a singleton
 */
public enum PlastikAPIRequestController implements EnvironmentUtil.OnEnvironmentSwitchListener {
    /**
     * The single enum constant; creating it runs the constructor at the bottom, which registers
     * the environment-switch listener.
     */
    INSTANCE;

    private static final String LOG_TAG = PlastikAPIRequestController.class.getSimpleName();

    private static final String DEV_PLASTIK_API_REQUEST_URL = "https://api-v2-dev.backend.example";
    private static final String PROD_PLASTIK_API_REQUEST_URL = "https://api-v2.backend.example";

    /**
     * Shared client, null until the first request or the first environment switch, then replaced
     * on every switch.
     */
    private PlastikAPI mPlastikAPI = null;

    /**
     * Calls the KYC-limit endpoint; the result or error reaches the listener asynchronously, or
     * synchronously through onFailure when setup throws.
     */
    public void checkKYCLimit(final Context context, final OnRequestFinishedListener<NullableResponse> listener) {
        try {
            createPlastikAPI(context);

            final String accessToken = "___perk___access___token___";
            mPlastikAPI.checkKyCLimit(accessToken).executeAsync(context, new PerkRequestFinishedListener<NullableResponse>(listener, false));

        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while checking KYC limit of ordering perk plastik order for the user", e);
            // The response is null because the failure happened before any server reply existed.
            listener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Collects the order fields into a PerkPlastikOrderRequest and posts it; the birth date is
     * turned into a string by DateTimeUtil and the device's product identifier is added from
     * DeviceInfoUtil, so the caller supplies neither.
     */
    public void createPlastikCardOrder(Context context,
                                       String firstName,
                                       String lastName,
                                       String addressLine1,
                                       String addressLine2,
                                       String city,
                                       String state,
                                       String zip,
                                       String phoneNumber,
                                       Date birthDate,
                                       String emailAddress,
                                       String socialSecurityNumber,
                                       boolean shouldUseVigglePoints,
                                       OnRequestFinishedListener<NullableResponse> listener ) {
        try {
            // Must run before the request is sent so that mPlastikAPI is non-null on the call
            // below.
            createPlastikAPI(context);

            final PerkPlastikOrderRequest perkPlastikOrderRequest = new PerkPlastikOrderRequest(firstName,
                                                                                                lastName,
                                                                                                addressLine1,
                                                                                                addressLine2,
                                                                                                city,
                                                                                                state,
                                                                                                zip,
                                                                                                phoneNumber,
                                                                                                DateTimeUtil
                                                                                                        .getChineseDateString(birthDate),
                                                                                                emailAddress,
                                                                                                socialSecurityNumber,
                                                                                                DeviceInfoUtil.INSTANCE
                                                                                                        .getProductIdentifier(
                                                                                                                context),
                                                                                                shouldUseVigglePoints);

            mPlastikAPI.createPlastikCardOrder(perkPlastikOrderRequest).executeAsync(context, new PerkRequestFinishedListener<NullableResponse>(listener, false));

        } catch (Exception e) {
            ViggleLog.logErrorWithCause(LOG_TAG, "Error while creating perk plastik order for the user", e);
            listener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Maps the environment to its base URL; an environment other than DEV or PROD logs an error
     * and falls back to the PROD URL, so the caller still gets a value.
     */
    public String getPlastikAPIBaseUrl(EnvironmentUtil.Environment env) {
        final String plastikAPIBaseUrl;
        switch (env) {
            case DEV:
                plastikAPIBaseUrl = DEV_PLASTIK_API_REQUEST_URL;
                break;
            case PROD:
                plastikAPIBaseUrl = PROD_PLASTIK_API_REQUEST_URL;
                break;
            default:
                ViggleLog.logError(LOG_TAG, "Environment is not supported for Plastik API requests.");
                plastikAPIBaseUrl = PROD_PLASTIK_API_REQUEST_URL;
                break;
        }
        return plastikAPIBaseUrl;
    }

    @Override
    public void onEnvironmentSwitched(EnvironmentUtil.Environment env) {
        // Rebuilds unconditionally, so requests made after a switch use the new base URL even when
        // a client already existed.
        createPlastikAPI(env);
    }

    /**
     * Builds a fresh Retrofit-backed PlastikAPI for the given environment and overwrites the
     * shared field.
     */
    private void createPlastikAPI(EnvironmentUtil.Environment env) {
        final String plastikAPIBaseUrl = getPlastikAPIBaseUrl(env);
        mPlastikAPI = APIRequestFacade.INSTANCE.create(plastikAPIBaseUrl).create(PlastikAPI.class);
    }

    /**
     * Lazy variant used by the public calls: it reads the current environment from the context
     * only when no client exists yet, and leaves an existing client, possibly rebuilt by a switch,
     * untouched.
     */
    private void createPlastikAPI(Context context) {
        //If we have api already, return.
        if (mPlastikAPI != null) {
            return;
        }

        //Create the plastik API with current environment
        EnvironmentUtil.Environment env = EnvironmentUtil.INSTANCE.getCurrentEnvironment(context);
        createPlastikAPI(env);
    }

    /**
     * An enum constructor runs once, when INSTANCE is first touched, so registration happens
     * exactly once.
     */
    PlastikAPIRequestController() {
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }
}
