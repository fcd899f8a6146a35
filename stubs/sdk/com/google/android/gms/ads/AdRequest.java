/*
 * Stand-in for Google Play services ads (play-services-ads), which no package registry serves.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
}
