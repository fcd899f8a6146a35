package com.xtremelabs.utilities.network;

import java.security.KeyStore;

/**
 * One network call. The counters are shared by all requests: the id of the last request started
 * and the number and total time of the calls made, for the log.
 */
public abstract class Request<T> {

    protected static int currentRequest = 0;
    protected static int apiRequests = 0;
    protected static long apiRequestTime = 0;

    /**
     * Certificates trusted for https besides the system's; null for the system's only.
     */
    protected final KeyStore trusted;

    /**
     * In milliseconds; -1 leaves the client's own timeout.
     */
    protected int connectionTimeout = -1;
    protected int readTimeout = -1;

    public Request(KeyStore trusted) {
        this.trusted = trusted;
    }

    /**
     * Makes the call on the calling thread and tells completionListener when done.
     */
    public abstract void executeRequest(RequestCompletionListener completionListener);

    public abstract boolean isCancelled();

    public abstract String getUrl();
}
