package com.xtremelabs.utilities.network;

/**
 * The request went through but its answer could not be turned into the data asked for.
 */
public class ApiException extends NetworkException {
    private static final long serialVersionUID = 1L;

    public ApiException(String title, String description) {
        super(title, description);
    }
}
