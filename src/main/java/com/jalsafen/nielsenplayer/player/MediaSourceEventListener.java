package com.jalsafen.nielsenplayer.player;

import android.net.Uri;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.jalsafen.util.PerkLogger;

import java.io.IOException;

/**
 * Logs the loading of an HLS stream. Playback state itself reaches Nielsen through
 * PlayerEventListener, so load events are only written to the log.
 */
class MediaSourceEventListener implements AdaptiveMediaSourceEventListener {

    private static final String TAG = "NielsenPlayer_" + MediaSourceEventListener.class.getSimpleName();

    @Override
    public void onLoadStarted(Uri uri, long elapsedRealtimeMs) {
        PerkLogger.d(TAG, "Started loading " + uri);
    }

    @Override
    public void onLoadCompleted(Uri uri, long elapsedRealtimeMs, long loadDurationMs) {
        PerkLogger.d(TAG, "Loaded " + uri + " in " + loadDurationMs + " ms");
    }

    @Override
    public void onLoadError(Uri uri, IOException error, boolean wasCanceled) {
        // A failed load also reaches the player, which reports it through onPlayerError.
        PerkLogger.w(TAG, "Error loading " + uri + (wasCanceled ? " (canceled)" : ""), error);
    }
}
