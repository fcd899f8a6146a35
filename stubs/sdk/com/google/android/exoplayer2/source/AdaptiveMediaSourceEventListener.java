/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface AdaptiveMediaSourceEventListener {
    void onLoadStarted(Uri uri, long elapsedRealtimeMs);

    void onLoadCompleted(Uri uri, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadError(Uri uri, IOException error, boolean wasCanceled);
}
