/*
 * Checked exception carrying an ErrorType and the server's PerkResponse beside the message, so
 * callers can branch on the failure category and read server details. The response uses a wildcard
 * type, so one exception class serves responses of any data type.
 */
package com.jalsafen.request;

/**
 * Perk exception is thrown whenever there is an error in executing a request
 */
public class PerkRequestException extends Exception {

    private final ErrorType errorType;

    private final PerkResponse<?> errorResponse;

    public PerkRequestException(String message, ErrorType errorType, PerkResponse<?> errorResponse) {
        super(message);
        this.errorType = errorType;
        this.errorResponse = errorResponse;
    }

    /**
     * Same as above but keeps the underlying cause for the stack trace.
     */
    public PerkRequestException(String message, ErrorType errorType, PerkResponse<?> errorResponse,
                                Throwable cause) {
        super(message, cause);
        this.errorType = errorType;
        this.errorResponse = errorResponse;
    }

    public PerkResponse<?> getErrorResponse() {
        return errorResponse;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

}
