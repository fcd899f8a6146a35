/*
 * Fans listener callbacks out to every registered M2MListenerInterface. Each interface method
 * calls call() with its own name and arguments. call() finds the matching Method by reflection,
 * takes a snapshot of the listeners, and submits one job per listener to ExecutorUtil. Each job
 * posts the actual invocation to the main looper, so listener code always runs on the main thread.
 */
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

public class M2MListenerManager implements M2MListenerInterface {
    private static String TAG = "inmarket." + M2MListenerManager.class.getSimpleName();
    /**
     * A WeakHashMap holds listeners weakly, so registering does not keep one alive and collected
     * listeners drop out. The values are placeholder objects.
     */
    private WeakHashMap<M2MListenerInterface, Object> adStatusListeners = new WeakHashMap<>();

    /**
     * A null listener is ignored, and registering the same instance twice keeps a single entry.
     */
    public void register(M2MListenerInterface listener) {
        synchronized (this.adStatusListeners) {
            if (listener == null) {
                return;
            }
            if (this.adStatusListeners.get(listener) == null) {
                this.adStatusListeners.put(listener, new Object());
            }
        }
    }

    @Override
    public void engagementReceived() {
        call("engagementReceived");
    }

    @Override
    public void engagementShowing() {
        call("engagementShowing");
    }

    @Override
    public void engagementDismissed() {
        call("engagementDismissed");
    }

    @Override
    public void engagementNotAvailable() {
        call("engagementNotAvailable");
    }

    @Override
    public void onStartM2MService() {
        call("onStartM2MService");
    }

    @Override
    public void onDetection(JSONObject beacon) {
        call("onDetection", beacon);
    }

    @Override
    public void onAvailableOpps(JSONObject opps) {
        call("onAvailableOpps", opps);
    }

    @Override
    public void onError(JSONObject error) {
        call("onError", error);
    }

    @Override
    public void onM2mDecisionWithData(JSONObject decisionData) {
        call("onM2mDecisionWithData", decisionData);
    }

    // Looks up the listener method by name and argument types, then invokes it on every registered listener
    private void call(String name, Object... args) {
        Log.v(TAG, "call(" + name + ") with " + args.length + " params");
        Map<M2MListenerInterface, Object> listenersSnapshot;
        synchronized (this.adStatusListeners) {
            // Copying under the lock lets listeners register during delivery without upsetting
            // this iteration. It also gives strong references that keep the snapshotted listeners
            // alive until their jobs run.
            listenersSnapshot = new HashMap<>(this.adStatusListeners);
        }
        List<Runnable> jobs = new ArrayList<>(listenersSnapshot.size());
        try {
            List<Class<?>> parameterTypes = new ArrayList<>();
            // getMethod needs exact parameter types, so the lookup uses each argument's runtime
            // class. For example, a JSONObject argument finds onDetection(JSONObject), but a
            // subclass instance would not match. That case is logged as NoSuchMethodException and
            // nothing is delivered.
            for (Object o : args) {
                parameterTypes.add(o.getClass());
            }
            final Method method = M2MListenerInterface.class.getMethod(name, parameterTypes.toArray(new Class[parameterTypes.size()]));
            for (final Map.Entry<M2MListenerInterface, Object> entry : listenersSnapshot.entrySet()) {
                // One job per listener, each bound to the same Method and argument array.
                jobs.add(() -> postToMainThread(method, entry, args));
            }
            Log.v(TAG, "Calling executeTasks with " + jobs.size() + " runnables");
            ExecutorUtil.executeTasks(jobs);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException", e);
        }
    }

    static void postToMainThread(Method method, Map.Entry listenerEntry, Object[] args) {
        // A new Handler on the main looper is created for each post, so this works from any
        // executor thread.
        new Handler(Looper.getMainLooper()).post(() -> invokeListener(method, listenerEntry, args));
    }

    /**
     * Exceptions thrown by a listener arrive wrapped in InvocationTargetException and are logged
     * rather than rethrown, so one failing listener does not crash the main thread or block later
     * posts.
     */
    static void invokeListener(Method method, Map.Entry listenerEntry, Object[] args) {
        try {
            method.invoke(listenerEntry.getKey(), args);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "InvocationTargetException", e);
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
    }
}
