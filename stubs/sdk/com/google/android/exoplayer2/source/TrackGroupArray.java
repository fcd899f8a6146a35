/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves. The stand-in sources have no tracks.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    private TrackGroupArray() {
    }
}
