package com.cydalor.viggle.controller.login;

/**
 * Describes the events happening while processing a login request
 */
public interface OnLoginAvailableListener {
    /**
     * Invoked on successful completion of a login request
     * @param loginType Specifies the type of login that was completed successfully
     */
    boolean onLoginSuccess(LoginType loginType);

    /**
     * Invoked when the processing of a login request fails
     * @param loginType Specifies the type of login that fails
     * @param message An appropriate message describing the reason of login failure
     */
    boolean onLoginFailure(LoginType loginType, String message);
}
