/*
 * Stand-in for the Open Measurement SDK (OMID) bundled with the InMarket m2m SDK, which no package
 * registry serves. Activation only checks the API version; no ad session is ever measured.
 */
package com.iab.omid.library.inmarket;

import android.content.Context;

public final class Omid {

    private static final String VERSION = "1.2.0-inmarket";

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Throws for a missing context, as the SDK does, and activates only for this API version.
     */
    public static boolean activateWithOmidApiVersion(String omidApiVersion, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        return VERSION.equals(omidApiVersion);
    }
}
