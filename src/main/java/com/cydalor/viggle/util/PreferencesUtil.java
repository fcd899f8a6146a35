/*
 * Stores and reads string values in one fixed, private preferences file, "GENERAL_PREFS_1". set
 * commits each write synchronously, and get returns an empty string for a missing key.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

    public static SharedPreferences getSharedPreferences(final Context context) {
        return context.getSharedPreferences("GENERAL_PREFS_1", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor(final Context context) {
        return context.getSharedPreferences("GENERAL_PREFS_1", Context.MODE_PRIVATE).edit();
    }

    public static void set(final Context context, final String key, final String value) {
        final SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putString(key, value);
        // Synchronous write; the boolean success result is discarded.
        editor.commit();
    }

    public static String get(final Context context, final String key) {
        final SharedPreferences sharedPreference = getSharedPreferences(context);
        // A missing key gives "", so callers cannot tell an absent key from a stored empty string.
        return sharedPreference.getString(key, "");
    }
}
