/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves. The one period of a prepared source.
 */
package com.google.android.exoplayer2;

public final class Timeline {
    private final long mDurationMs;

    public Timeline(long durationMs) {
        mDurationMs = durationMs;
    }

    public long getDurationMs() {
        return mDurationMs;
    }
}
