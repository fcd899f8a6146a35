package com.cydalor.viggle.asynctasks;

/**
 * Implement this interface in any class that wants to receive a service response.
 */
public interface ServiceResponseObserver {

    /**
     * Called with the response of the service.
     *
     * @param result The response as a string
     */
    void processResponse(String result);
}
