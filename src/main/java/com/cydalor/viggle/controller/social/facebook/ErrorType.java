/*
 * Failure kinds passed to onFailure. The executors here report no connection, not authorized,
 * invalid object and other errors.
 */
package com.cydalor.viggle.controller.social.facebook;

public enum ErrorType {

    INVALID_FACEBOOK_USER_OBJECT,
    INVALID_FACEBOOK_OBJECT,
    INVALID_FACEBOOK_ACCESS,
    FACEBOOK_ACCOUNT_NOT_LINKED,
    FACEBOOK_ACCOUNT_ALREADY_LINKED,
    FACEBOOK_ACCESS_NOT_AUTHORIZED,

    EMAIL_ADDRESS_ALREADY_REGISTERED,

    OTHER,
    ERROR_NO_INTERNET_CONNECTION,
}
