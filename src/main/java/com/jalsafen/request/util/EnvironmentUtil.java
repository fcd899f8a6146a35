/*
 * Keeps the current backend environment, PROD or DEV, both in memory and in the preference store,
 * and notifies registered listeners when it changes. getCurrentEnvironment loads it lazily on the
 * first call and defaults to PROD. switchEnvironment persists a new value and then calls each
 * listener with it.
 */
package com.jalsafen.request.util;

import android.content.Context;

import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReferenceList;

public class EnvironmentUtil {

    private static final String TAG = EnvironmentUtil.class.getSimpleName();

    public static final EnvironmentUtil INSTANCE = new EnvironmentUtil();
    private Environment currentEnvironment = null;
    /**
     * Created on the first add; remove and switch treat null as having no listeners.
     */
    private PerkWeakReferenceList<OnEnvironmentSwitchListener> listeners = null;

    public void addOnEnvironmentSwitchListener(final OnEnvironmentSwitchListener onEnvironmentSwitchListener) {
        if (listeners == null) {
            listeners = new PerkWeakReferenceList<>();
        }
        listeners.addReference(onEnvironmentSwitchListener);
    }

    public Environment getCurrentEnvironment(final Context context) {
        if (currentEnvironment != null) {
            return currentEnvironment;
        }

        final PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        if (!preferenceStore.containsKey(context, "environment")) {
            // With nothing stored, PROD is both cached and written, without notifying listeners.
            setEnvironment(context, Environment.PROD);
            return currentEnvironment;
        }

        try {
            // The stored text must match a constant name exactly; "PROD" or "DEV" parse, and
            // anything else throws.
            this.currentEnvironment = Environment.valueOf(preferenceStore.getString(context, "environment", Environment.PROD.name()));
        } catch (IllegalArgumentException e) {
            PerkLogger.e(TAG, "Error while reading environment from shared preferences value.");
            // switchEnvironment is used rather than setEnvironment: currentEnvironment is still
            // null here, so its equality check passes and listeners hear of the reset to PROD.
            switchEnvironment(context, Environment.PROD);
        }
        return currentEnvironment;
    }

    private void setEnvironment(final Context context, final Environment environment) {
        this.currentEnvironment = environment;
        PreferenceStore.INSTANCE.putString(context, "environment", environment.name());
    }

    public void removeOnEnvironmentSwitchListener(final OnEnvironmentSwitchListener onEnvironmentSwitchListener) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        listeners.removeReference(onEnvironmentSwitchListener);
    }

    public void switchEnvironment(final Context context, final Environment environment) {
        // Compares only against the cached value; before the first load that is null, so any
        // switch persists and notifies even if the stored value already matches.
        if (this.currentEnvironment == environment) {
            return;
        }

        setEnvironment(context, environment);

        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (final OnEnvironmentSwitchListener onEnvironmentSwitchListener : listeners) {
            if (onEnvironmentSwitchListener != null) {
                onEnvironmentSwitchListener.onEnvironmentSwitched(environment);
            }
        }
    }

    public interface OnEnvironmentSwitchListener {
        void onEnvironmentSwitched(Environment environment);
    }

    public enum Environment {
        PROD,
        DEV
    }
}
