package com.xtremelabs.utilities.network;

/**
 * Told when a Request has finished, whatever its outcome.
 */
public interface RequestCompletionListener {
    void onComplete();
}
