/*
 * Wraps the "program" object of a show response and exposes its fields through null-checked
 * getters that delegate to ShowDetails. When the response has no program, every object getter
 * returns null and isLikedByUser returns false, so callers need not check the nested object
 * themselves.
 */
package com.cydalor.viggle.model.perk.show;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

/**
 * Model for Show parsed from json response from perk.
 */
public class Show extends Data {
    private static final long serialVersionUID = 6672664410270443700L;

    /**
     * Null when the response lacks a "program" key; each getter below checks this before
     * delegating.
     */
    @SerializedName("program")
    private ShowDetails mShowDetails;

    public String getGenre() {
        return mShowDetails != null ? mShowDetails.getGenre() : null;
    }

    public String getEpisodeId() {
        return mShowDetails != null ? mShowDetails.getEpisodeId() : null;
    }

    public String getEpisodeTitle() {
        return mShowDetails != null ? mShowDetails.getEpisodeTitle() : null;
    }

    public BroadcastDetails getNextBroadcast() {
        return mShowDetails != null ? mShowDetails.getNextBroadcast() : null;
    }

    public ReminderDetails getReminderDetails() {
        return mShowDetails != null ? mShowDetails.getReminderDetails() : null;
    }

    public String getShowId() {
        return mShowDetails != null ? mShowDetails.getShowId() : null;
    }

    public String getShowImageUrl() {
        return mShowDetails != null ? mShowDetails.getShowImageUrl() : null;
    }

    public String getShowTitle() {
        return mShowDetails != null ? mShowDetails.getShowTitle() : null;
    }

    /**
     * Returns the nested list itself, so changes made by the caller show up in this show's
     * details.
     */
    public List<SubView> getSubViews() {
        return mShowDetails != null ? mShowDetails.getSubViews() : null;
    }

    /**
     * False covers both a missing program and an explicit false, so the two cases can't be told
     * apart here.
     */
    public boolean isLikedByUser() {
        return mShowDetails != null ? mShowDetails.isLikedByUser() : false;
    }
}
