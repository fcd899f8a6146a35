package com.cydalor.viggle.controller.login;

/**
 * Represents the approved login process that can be used by user
 */
public enum LoginType {
    /**
     * FACEBOOK also selects the Facebook analytics event and the saved user name.
     */
    FACEBOOK, EMAIL
}
