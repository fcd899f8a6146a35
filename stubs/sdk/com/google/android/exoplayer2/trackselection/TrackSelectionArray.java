/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves. The stand-in sources have no tracks.
 */
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public static final TrackSelectionArray EMPTY = new TrackSelectionArray();

    private TrackSelectionArray() {
    }
}
