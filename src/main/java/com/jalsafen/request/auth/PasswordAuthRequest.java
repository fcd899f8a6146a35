/*
 * Request body for email and password login; it adds username and password to the client fields
 * that the base constructor fills.
 */
package com.jalsafen.request.auth;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 * The model class definition of the email/password authentication request envelope.
 */
class PasswordAuthRequest extends AuthRequest {
    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    /**
     * The base constructor runs first and throws IllegalStateException when secret keys are
     * missing, so no request is built.
     */
    PasswordAuthRequest(Context context, String username, String password) {
        super(context, GrantType.PASSWORD);

        this.username = username;
        this.password = password;
    }

}
