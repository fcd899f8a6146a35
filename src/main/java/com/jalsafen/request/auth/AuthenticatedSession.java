package com.jalsafen.request.auth;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * Details of the session for authenticated user.
 */
public class AuthenticatedSession extends Data {

    /**
     * Tokens sent by server to the successful OAuth 2.0 authorization.
     */
    private static class SessionToken implements Serializable {

        @SerializedName("access_token")
        String accessToken;

        @SerializedName("token_type")
        String tokenType;

        /**
         * Lifetime in seconds, counted from when the response is handled, not an absolute time.
         */
        @SerializedName("expires_in")
        long expiresIn;

        @SerializedName("refresh_token")
        String refreshToken;
    }

    @SerializedName("token")
    private SessionToken token;

    /**
     * Absolute expiry set by updateExpirationTime and serialized with the session, so it survives
     * restarts.
     */
    @SerializedName("expiration_time")
    private Date expirationTime;

    /**
     * Gets the access token for the authenticated user.
     *
     * @return the access token for the authenticated user or null if user is not logged in
     */
    public String getAccessToken() {
        return (token != null) ? token.accessToken : null;
    }

    /**
     * Refresh token to be used when current access token expires or already has expired.
     *
     * @return the refresh token for the currently authenticated user.
     */
    public String getRefreshToken() {
        return (token != null) ? token.refreshToken : null;
    }

    /**
     * Gets the token type for the currently authenticated user.
     *
     * @return the token type for the currently authenticated user.
     */
    public String getTokenType() {
        return (token != null) ? token.tokenType : null;
    }

    /**
     * Updated the expiration time information based on the information received from
     * server and transformed into expiration date time of authenticated session.
     */
    void updateExpirationTime() {
        // expiresIn is long, so the product is computed in long and does not overflow int. For
        // example, 3600 gives now plus 3,600,000 ms. Without a token the time becomes null.
        expirationTime = (token != null) ? new Date(new Date().getTime() + (1000 * token.expiresIn)) :
                null;
    }

    /**
     * Determines whether access token of the authenticated session is expired and needs to
     * be refreshed.
     *
     * @return true if authenticated session has expired and needs to be refreshed.
     */
    public boolean isTokenExpired() {
        // A missing expiration time counts as expired, so a session that never went through
        // updateExpirationTime always reports expired.
        return ((expirationTime == null) || (expirationTime.before(new Date())));
    }

}
