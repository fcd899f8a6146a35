/*
 * A request run with a listener or blocking, which can be copied and cancelled.
 */
package com.jalsafen.request;

import android.content.Context;

public interface PerkRequest<T> {

    void executeAsync(Context context, OnRequestFinishedListener<T> onRequestFinishedListener);

    T executeSync(Context context);
    PerkRequest<T> clone();

    void cancel();
}
