package com.xtremelabs.utilities.cache;

/**
 * An entry could not be written to the cache.
 */
public class UnableToWriteException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnableToWriteException(String message) {
        super(message);
    }
}
