/*
 * Thin wrapper over one private SharedPreferences file used by every caller. Each call opens the
 * file by the same fixed name, so values written through one method are read back by the others.
 */
package com.jalsafen.request.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static final PreferenceStore INSTANCE = new PreferenceStore();

    public String getString(final Context context, final String key, final String def) {
        final SharedPreferences preferences = context.getSharedPreferences("com_jalsafen_request_prefs", Context.MODE_PRIVATE);
        return preferences.getString(key, def);
    }

    public void removeKey(final Context context, final String key) {
        final SharedPreferences.Editor editor = context.getSharedPreferences("com_jalsafen_request_prefs", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read sees the change; putString works the same way.
        editor.apply();
    }

    public void putString(final Context context, final String key, final String value) {
        final SharedPreferences.Editor editor = context.getSharedPreferences("com_jalsafen_request_prefs", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public boolean containsKey(final Context context, final String key) {
        return context.getSharedPreferences("com_jalsafen_request_prefs", Context.MODE_PRIVATE).contains(key);
    }
}
