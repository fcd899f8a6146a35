package com.jalsafen.request.auth;

import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.model.Data;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Authentication API on the auth host. Sign-in with a password, sign-in with a social network
 * token and the refresh of a session all go to the OAuth 2.0 token endpoint "/tokens", told apart
 * by the grant_type of the body; PerkRequestImpl skips its expired-token check for that path.
 */
interface AuthenticationAPI {

    @POST("/tokens")
    PerkRequest<AuthenticatedSession> authenticate(@Body PasswordAuthRequest request);

    @POST("/tokens")
    PerkRequest<AuthenticatedSession> authenticateSocial(@Body SocialLoginRequest request);

    @POST("/tokens")
    PerkRequest<AuthenticatedSession> refreshToken(@Body RefreshTokenRequest request);

    /**
     * Creates the account only; the session comes from the sign-in that follows it.
     */
    @POST("/users")
    PerkRequest<Data> signUp(@Body SignUpRequest request);
}
