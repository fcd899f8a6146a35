/*
 * Stand-in for Google Play services ads (play-services-ads), which no package registry serves.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
