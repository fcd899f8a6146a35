/*
 * Stand-in for Google Play services ads (play-services-ads), which no package registry serves.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
