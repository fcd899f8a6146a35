/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), which no package registry serves. The player and the view an ad plays in.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    private VideoAdPlayer mPlayer;
    private ViewGroup mAdContainer;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public VideoAdPlayer getPlayer() {
        return mPlayer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }
}
