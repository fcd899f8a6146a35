package com.xtremelabs.utilities.cache;

/**
 * Asked by a precache whether its result is still wanted.
 */
public interface PrecacheCancelListener {
    boolean isCancelled();
}
