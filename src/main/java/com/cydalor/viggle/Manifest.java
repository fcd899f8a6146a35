/*
 * Exposes the app's custom permission name as a constant for code references.
 */
package com.cydalor.viggle;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.cydalor.viggle.permission.C2D_MESSAGE";
    }
    
}
