package com.jalsafen.nielsenplayer;

/**
 * Listener which contains the video ad states
 */

public interface OnVideoStateChangeListener {
    void onVideoStarted(boolean error);
    /**
     * The controller drops the listener after this call.
     */
    void onVideoFinished(boolean success, boolean error);
}
