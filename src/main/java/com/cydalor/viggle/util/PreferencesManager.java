/*
 * Static helpers that read typed values from named, private SharedPreferences files and remove or
 * test single keys. Overloads without a Context read through ViggleApp.getAppContext(); the others
 * use the context they are given. Each call opens the file by namespace and reads or edits it
 * directly.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydalor.viggle.ViggleApp;

public class PreferencesManager {

    private static SharedPreferences getSharedPreferences(Context context, String namespace) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context, String namespace) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns defaultValue when the key is absent from the namespace file.
     */
    public static String getString(String namespace, String key, String defaultValue) {
        return getSharedPreferences(ViggleApp.getAppContext(), namespace).getString(key, defaultValue);
    }

    public static String getString(String namespace, String key, String defaultValue, Context context) {
        return getSharedPreferences(context, namespace).getString(key, defaultValue);
    }

    /**
     * The Integer default is unboxed for getInt, so passing null throws NullPointerException. The
     * same holds for the Long and Boolean readers.
     */
    public static Integer getInt(String namespace, String key, Integer defaultValue) {
        return getSharedPreferences(ViggleApp.getAppContext(), namespace).getInt(key, defaultValue);
    }

    public static Integer getInt(String namespace, String key, Integer defaultValue, Context context) {
        return getSharedPreferences(context, namespace).getInt(key, defaultValue);
    }

    public static Long getLong(String namespace, String key, Long defaultValue) {
        return getSharedPreferences(ViggleApp.getAppContext(), namespace).getLong(key, defaultValue);
    }

    public static Boolean getBoolean(String namespace, String key, Boolean defaultValue) {
        return getSharedPreferences(ViggleApp.getAppContext(), namespace).getBoolean(key, defaultValue);
    }

    public static Boolean getBoolean(String namespace, String key, Boolean defaultValue, Context context) {
        return getSharedPreferences(context, namespace).getBoolean(key, defaultValue);
    }

    public static void remove(Context context, String namespace, String key) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context, namespace);
        editor.remove(key);
        // commit() writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    /**
     * Tells whether the key is present, whatever type its value has.
     */
    public static boolean isPrefsKeyContains(Context context, String namespace, String key) {
        return context.getSharedPreferences(namespace, Context.MODE_PRIVATE).contains(key);
    }

}
