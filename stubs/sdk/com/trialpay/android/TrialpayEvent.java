/*
 * Stand-in for the TrialPay offer-wall SDK, which no package registry serves. Firing an event never
 * opens an offer wall: the event listener hears onUnavailable on the main thread.
 */
package com.trialpay.android;

import android.os.Handler;
import android.os.Looper;

public class TrialpayEvent {

    private final String mFullName;

    TrialpayEvent(String fullName) {
        mFullName = fullName;
    }

    public String getFullName() {
        return mFullName;
    }

    public void fire() {
        final Trialpay.EventListener listener = Trialpay.getEventListener();
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnavailable(TrialpayEvent.this);
            }
        });
    }
}
