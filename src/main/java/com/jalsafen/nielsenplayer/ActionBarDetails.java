package com.jalsafen.nielsenplayer;

import android.view.View;

/**
 * Holds the action bar details.
 */

public class ActionBarDetails {
    private int mode = 0;
    private int toolbarHeight = 0;
    private int toolbarPadding = 0;
    private View toolbarView = null;
    private final boolean shown;

    public ActionBarDetails(int mode, boolean shown) {
        this.mode = mode;
        this.shown = shown;
    }

    public int getMode() {
        return mode;
    }

    public int getToolbarHeight() {
        return toolbarHeight;
    }

    public View getToolbarView() {
        return toolbarView;
    }

    public int getToolbarPadding() {
        return toolbarPadding;
    }

    public boolean getShown() { return shown; }

    /**
     * Height and padding stay 0 until this is called. Mode and shown are fixed when the object is
     * built.
     */
    public void setToolbar(int toolbarHeight, int toolbarPadding) {
        this.toolbarHeight = toolbarHeight;
        this.toolbarPadding = toolbarPadding;
    }
}
