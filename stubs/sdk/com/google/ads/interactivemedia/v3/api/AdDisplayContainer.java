/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), which no package registry serves. Where an ad would play;
 * the stand-in plays no ads, so the player and the view are not kept.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
    }

    public void setAdContainer(ViewGroup adContainer) {
    }
}
