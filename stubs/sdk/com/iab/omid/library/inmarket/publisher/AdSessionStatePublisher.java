/*
 * Stand-in for the Open Measurement SDK (OMID) of the InMarket m2m SDK: receives the state of an
 * ad session. Nothing is measured, so the state is only kept.
 */
package com.iab.omid.library.inmarket.publisher;

public class AdSessionStatePublisher {

    private String lastState;
    private double lastTimestamp;

    public void a(String state, double timestamp) {
        lastState = state;
        lastTimestamp = timestamp;
    }

    public void b(String state, double timestamp) {
        lastState = state;
        lastTimestamp = timestamp;
    }
}
