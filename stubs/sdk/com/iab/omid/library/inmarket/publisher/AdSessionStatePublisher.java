/*
 * Stand-in for the Open Measurement SDK (OMID) of the InMarket m2m SDK: receives the state of an
 * ad session. Nothing is measured, so the state goes nowhere.
 */
package com.iab.omid.library.inmarket.publisher;

public class AdSessionStatePublisher {

    public void a(String state, double timestamp) {
    }

    public void b(String state, double timestamp) {
    }
}
