/*
 * Stand-in for the Fyber SDK, which no package registry serves. A request never fills: the callback hears
 * onAdNotAvailable on the main thread.
 */
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

public abstract class Requester {

    protected final RequestCallback mCallback;

    Requester(RequestCallback callback) {
        mCallback = callback;
    }

    protected abstract AdFormat getAdFormat();

    public Requester addParameter(String key, String value) {
        return this;
    }

    public void request(Context context) {
        final AdFormat format = getAdFormat();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onAdNotAvailable(format);
                }
            }
        });
    }
}
