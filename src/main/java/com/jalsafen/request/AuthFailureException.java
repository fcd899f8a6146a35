package com.jalsafen.request;

import java.io.IOException;

/**
 * Thrown while a request is prepared when it cannot be authenticated, for example when there is no
 * session to take the access token from. It is an IOException, so it fails the call like a
 * network error does.
 */
public class AuthFailureException extends IOException {

    /**
     * @param statusCode The HTTP status the failure stands for, such as 401.
     */
    public AuthFailureException(int statusCode) {
        super("Request cannot be authenticated (HTTP " + statusCode + ")");
    }

    public AuthFailureException(int statusCode, Throwable cause) {
        super("Request cannot be authenticated (HTTP " + statusCode + ")", cause);
    }
}
