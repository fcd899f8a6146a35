/*
 * Keeps the Context given at construction in a field and does nothing more with it.
 */
package com.jalsafen.perksecurity.adunblocker;

import android.content.Context;

public class SystemCommands {
    Context context;

    public SystemCommands(Context context) {
        this.context = context;
    }

}
