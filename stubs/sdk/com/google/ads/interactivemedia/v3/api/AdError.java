/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), which no package registry serves.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public enum AdErrorCode { VAST_EMPTY_RESPONSE }

    private final AdErrorCode mErrorCode;

    public AdError(AdErrorCode errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public AdErrorCode getErrorCode() {
        return mErrorCode;
    }
}
