package com.xtremelabs.utilities.network;

/**
 * A failure of a network call: the call itself (RequestException) or the handling of its answer
 * (ApiException). It carries a short title and a longer description.
 */
public class NetworkException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String description;

    public NetworkException() {
        this(null, null);
    }

    public NetworkException(String title, String description) {
        super(description != null ? title + ": " + description : title);
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
