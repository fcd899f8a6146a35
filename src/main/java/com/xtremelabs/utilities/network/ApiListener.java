package com.xtremelabs.utilities.network;

/**
 * Told the data that a request handler made from an answer, or why there is none.
 */
public interface ApiListener<T> {
    void onSuccess(T result);

    void onFailure(RequestException requestException);

    void onFailure(ApiException apiException);

    boolean isCancelled();
}
