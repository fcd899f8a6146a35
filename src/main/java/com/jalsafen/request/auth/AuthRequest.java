package com.jalsafen.request.auth;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.request.util.EnvironmentUtil;

import java.io.Serializable;
import java.util.Locale;

/**
 * Base set of properties that needs to be set each time OAuth 2.0
 * authentication request is sent to the authentication endpoint.
 */
abstract class AuthRequest implements Serializable {
    /** GrantType options supported by the authentication endpoints. */
    enum GrantType {
        /** Resource owner authentication using username (email) and password defined for the user. */
        PASSWORD,

        /** Resource owner authentication using refresh token issued from user grant to resource access. */
        REFRESH_TOKEN,

        /** Resource owner authentication using a social network access token. */
        SOCIAL
    }

    @SerializedName("client_id")
    private final String clientId;

    @SerializedName("client_secret")
    private final String clientSecret;

    @SerializedName("grant_type")
    private final String grantType;

    @SerializedName("product_identifier")
    private final String productIdentifier;

    /**
     * Throws IllegalStateException when the application supplies no secret keys or the environment
     * has no client secret.
     */
    AuthRequest(Context context, GrantType grantType) {
        SecretKeys keys = RequestSigner.INSTANCE.loadSecretKeys(context);
        if (keys == null) {
            throw new IllegalStateException("Secret keys for the application or library are " +
                    "not available.");
        }

        /*
         * Initializing client ID with product key (a.k.a. product identifier).
         */
        clientId = DeviceInfoUtil.INSTANCE.getProductIdentifier(context);
        productIdentifier = keys.authProductIdentifier;

        EnvironmentUtil.Environment env = EnvironmentUtil.INSTANCE.getCurrentEnvironment(context);
        // Unlike configureApi, an environment other than PROD or DEV fails here instead of
        // defaulting to production.
        switch (env) {
            case PROD:
                clientSecret = keys.authProdSecretKey;
                break;
            case DEV:
                clientSecret = keys.authDevSecretKey;
                break;
            default:
                throw new IllegalStateException("Secret key is not available for environment: " + env);
        }

        // Locale.ENGLISH keeps the value the same on every device locale: REFRESH_TOKEN becomes
        // "refresh_token".
        this.grantType = grantType.name().toLowerCase(Locale.ENGLISH);
    }

}
