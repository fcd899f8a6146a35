package com.nortafen.m2m.internal;

import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.M2MListenerInterface;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Fans each callback out to all registered listeners, each run on the main thread.
 */
public class M2MListenerManager implements M2MListenerInterface {
    private static String TAG = "inmarket." + M2MListenerManager.class.getSimpleName();
    /**
     * Weak keys let a listener be collected once the app drops it; the Object values only mark
     * presence.
     */
    private WeakHashMap<M2MListenerInterface, Object> adStatusListeners = new WeakHashMap<>();

    public void register(M2MListenerInterface listener) {
        synchronized (this.adStatusListeners) {
            if (listener == null) {
                return;
            }
            // Registering the same listener again is a no-op, so it is called once per event.
            if (this.adStatusListeners.get(listener) == null) {
                this.adStatusListeners.put(listener, new Object());
            }
        }
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void engagementReceived() {
        call("engagementReceived", new Object[0]);
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void engagementShowing() {
        call("engagementShowing", new Object[0]);
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void engagementDismissed() {
        call("engagementDismissed", new Object[0]);
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void engagementNotAvailable() {
        call("engagementNotAvailable", new Object[0]);
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void onStartM2MService() {
        call("onStartM2MService", new Object[0]);
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void onDetection(JSONObject beacon) {
        call("onDetection", beacon);
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void onAvailableOpps(JSONObject opps) {
        call("onAvailableOpps", opps);
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void onError(JSONObject error) {
        call("onError", error);
    }

    @Override // com.nortafen.m2m.M2MListenerInterface
    public void onM2mDecisionWithData(JSONObject decisionData) {
        call("onM2mDecisionWithData", decisionData);
    }

    // Looks up the listener method by name and argument types, then invokes it on every registered listener
    private void call(String name, Object... args) {
        Log.v(TAG, "call(" + name + ") with " + args.length + " params");
        Map<M2MListenerInterface, Object> adStatusListeners = null;
        // The listeners are copied under the lock so callbacks run without holding it and may
        // register listeners themselves.
        synchronized (this.adStatusListeners) {
            adStatusListeners = new HashMap<>(this.adStatusListeners);
        }
        List<Runnable> jobs = new ArrayList<>(adStatusListeners.size());
        try {
            List<Class<?>> firsts = new ArrayList<>();
            // Each argument must be non-null; its runtime class must equal the declared parameter
            // type, since getMethod does not match subclasses.
            for (Object o : args) {
                firsts.add(o.getClass());
            }
            final Method method = M2MListenerInterface.class.getMethod(name, (Class[]) firsts.toArray(new Class[firsts.size()]));
            for (final Map.Entry<M2MListenerInterface, Object> e : adStatusListeners.entrySet()) {
                jobs.add(() -> postToMainThread(method, e, args));
            }
            Log.v(TAG, "Calling executeTasks with " + jobs.size() + " runnables");
            ExecutorUtil.executeTasks(jobs);
        } catch (NoSuchMethodException e2) {
            Log.e(TAG, "NoSuchMethodException", e2);
        }
    }

    /**
     * Each listener is posted separately, so one slow or failing callback does not delay the
     * others.
     */
    static void postToMainThread(Method method, Map.Entry e, Object[] args) {
        new Handler(Looper.getMainLooper()).post(() -> invokeListener(method, e, args));
    }

    /**
     * All exceptions from a listener are logged and dropped so they never reach the main looper.
     */
    static void invokeListener(Method method, Map.Entry e, Object[] args) {
        try {
            method.invoke((M2MListenerInterface) e.getKey(), args);
        } catch (IllegalAccessException e2) {
            Log.e(TAG, "IllegalAccessException", e2);
        } catch (InvocationTargetException e3) {
            Log.e(TAG, "InvocationTargetException", e3);
        } catch (Exception e4) {
            Log.e(TAG, "Exception", e4);
        }
    }
}
