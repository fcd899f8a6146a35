/*
 * Builds the body of a refresh-token grant: the superclass gets the REFRESH_TOKEN grant type, and
 * Gson writes the token as refresh_token.
 */
package com.jalsafen.request.auth;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

class RefreshTokenRequest extends AuthRequest {

    @SerializedName("refresh_token")
    private String refreshToken;

    RefreshTokenRequest(final Context context, final String refreshToken) {
        super(context, GrantType.REFRESH_TOKEN);
        this.refreshToken = refreshToken;
    }
}
