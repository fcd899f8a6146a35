package com.jalsafen.request.auth;

/**
 * Provides secret keys information to the library.
 */
public class SecretKeys {

    /** Secret key to be used to calculate HMAC signature for the Authorization header. */
    public final String apiSecretKey;

    /**
     * Client ID for authentication.
     */
    public final String authClientId;

    /**
     * Product identifier sent with OAuth 2.0 authentication requests.
     */
    public final String authProductIdentifier;

    /**
     * Secret key sent as client secret with authentication requests in the production
     * environment.
     */
    public final String authProdSecretKey;

    /**
     * Secret key sent as client secret with authentication requests in the development
     * environment.
     */
    public final String authDevSecretKey;

    /**
     * All values come from the application through SecretKeysRequester, and the fields are final,
     * so a loaded set never changes. AuthRequest picks the prod or dev client secret by the
     * current environment.
     */
    public SecretKeys(String apiSecretKey, String authClientId, String authProductIdentifier,
                      String authProdSecretKey, String authDevSecretKey) {
        this.apiSecretKey = apiSecretKey;
        this.authClientId = authClientId;
        this.authProductIdentifier = authProductIdentifier;
        this.authProdSecretKey = authProdSecretKey;
        this.authDevSecretKey = authDevSecretKey;
    }
}
