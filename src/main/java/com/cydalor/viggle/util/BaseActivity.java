/*
 * Abstract activity that forwards onCreate, onResume, onPause and onDestroy to registered
 * LifecycleListeners in the order they were added, each after the superclass call. Subclasses
 * register listeners in addAllListeners, which runs right after super.onCreate so that all of them
 * receive onCreate.
 */
package com.cydalor.viggle.util;

import android.os.Bundle;
import com.cydalor.viggle.activity.ViggleBaseActivity;

import com.cydalor.viggle.interfaces.LifecycleListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends ViggleBaseActivity {
    List<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addAllListeners();
        for (LifecycleListener listener : listeners) {
            listener.onCreate();
        }

    }

    protected abstract void addAllListeners();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifecycleListener listener : listeners) {
            listener.onPause();
        }
    }

    /**
     * There is no duplicate check, so adding a listener twice makes it run twice. A listener added
     * after onCreate misses that event.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        listeners.add(listener);
    }
}
