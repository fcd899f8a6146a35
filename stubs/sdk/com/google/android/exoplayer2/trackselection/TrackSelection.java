/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
