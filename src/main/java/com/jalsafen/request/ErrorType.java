/*
 * Failure categories for a request. Each constant also carries a response code (-1 until set) and
 * error details. Enum constants are single shared objects, so these values are shared by every use
 * of a constant, and the last call to the package-private setters wins.
 */
package com.jalsafen.request;

public enum ErrorType {
    UNAUTHORIZED,
    ACCOUNT_SUSPENDED,
    CLIENT_ERROR,
    FORCE_UPDATE,
    SERVER_ERROR,
    NETWORK_ERROR,
    UNEXPECTED_ERROR;

    private int mResponseCode = -1;
    private com.jalsafen.request.model.Error mErrorDetails = null;

    void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    void setErrorDetails(com.jalsafen.request.model.Error errorDetails) {
        mErrorDetails = errorDetails;
    }

    public com.jalsafen.request.model.Error getErrorDetails() {
        return mErrorDetails;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

}
