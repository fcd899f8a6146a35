/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves.
 */
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.Timeline;

public interface MediaSource {

    interface Listener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline, Object manifest);
    }

    /** Prepares the source; the listener hears its timeline through the player's handler. */
    void prepareSource(Handler playerHandler, Listener listener);

    void releaseSource();
}
