package com.xtremelabs.utilities.network;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * Told the outcome of one Request. A cancelled listener is told nothing.
 */
public interface RequestListener<T> {
    void onSuccess(T result, List<Cookie> cookies);

    void onFailure(RequestException exception);

    boolean isCancelled();
}
