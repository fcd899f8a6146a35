/*
 * Receives an asynchronous request's outcome: result and message, or error category with response.
 */
package com.jalsafen.request;

public interface OnRequestFinishedListener<T> {

    void onSuccess(T result, String message);

    void onFailure(ErrorType errorType, PerkResponse<T> response);
}
