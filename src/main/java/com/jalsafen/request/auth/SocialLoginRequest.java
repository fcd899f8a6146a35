/*
 * Builds a SOCIAL grant body from a network, its access token and an expiration string, which Gson
 * writes as network, access_token and expiration.
 */
package com.jalsafen.request.auth;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

class SocialLoginRequest extends AuthRequest {

    @SerializedName("network")
    private String network;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expiration")
    private String expiration;

    SocialLoginRequest(final Context context, final SocialNetwork socialNetwork, final String accessToken, final String expiration) {
        super(context, GrantType.SOCIAL);
        // A fixed locale keeps lowercasing the same on any device: FACEBOOK becomes "facebook".
        this.network = socialNetwork.name().toLowerCase(Locale.ENGLISH);
        this.accessToken = accessToken;
        this.expiration = expiration;
    }

    enum SocialNetwork {
        FACEBOOK
    }
}
