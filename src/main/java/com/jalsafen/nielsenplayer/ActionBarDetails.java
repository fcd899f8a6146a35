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
    private int backgroundDrawableId = 0;
    private int customViewLayoutId = 0;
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
     * Drawable of the toolbar background; 0 keeps the theme's background.
     */
    public int getBackgroundDrawableId() {
        return backgroundDrawableId;
    }

    /**
     * The view shown in the middle of the toolbar, the same view as getToolbarView; null when none
     * is set.
     */
    public View getCustomView() {
        return toolbarView;
    }

    /**
     * Layout inflated into the middle of the toolbar when no custom view is set; 0 for none.
     */
    public int getCustomViewLayoutId() {
        return customViewLayoutId;
    }

    /**
     * Height and padding stay 0 until this is called. Mode and shown are fixed when the object is
     * built.
     */
    public void setToolbar(int toolbarHeight, int toolbarPadding) {
        this.toolbarHeight = toolbarHeight;
        this.toolbarPadding = toolbarPadding;
    }
}
