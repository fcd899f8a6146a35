/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), which no package registry serves.
 */
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long mCurrentTimeMs;
    private final long mDurationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        mCurrentTimeMs = currentTimeMs;
        mDurationMs = durationMs;
    }

    public float getCurrentTime() {
        return mCurrentTimeMs / 1000f;
    }

    public float getDuration() {
        return mDurationMs / 1000f;
    }
}
