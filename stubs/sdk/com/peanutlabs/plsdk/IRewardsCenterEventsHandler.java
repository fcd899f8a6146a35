/*
 * Stand-in for the Peanut Labs offer-wall SDK, which no package registry serves.
 */
package com.peanutlabs.plsdk;

public interface IRewardsCenterEventsHandler {
    void onRewardsCenterOpened();

    void onRewardsCenterClosed();
}
