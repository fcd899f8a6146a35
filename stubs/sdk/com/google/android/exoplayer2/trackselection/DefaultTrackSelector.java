/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no package registry serves.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
