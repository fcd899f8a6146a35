package com.jalsafen.request.auth;

/**
 * Interface to be implemented on client application's part.
 */
public interface SecretKeysRequester {

    /**
     * Secret keys that are unique for the application.
     *
     * @return secret keys for the application or null if they are not available.
     */
    SecretKeys getSecretKeys();
}
