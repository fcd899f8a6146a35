/*
 * Holds the fields of a show's "program" JSON object, with its next broadcast, reminder and sub
 * views as nested objects, and is read through Show's getters. The show id comes from "series_id",
 * while "id" maps to the episode id.
 */
package com.cydalor.viggle.model.perk.show;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShowDetails implements Serializable {

    private static final long serialVersionUID = -4314621631334235021L;

    /**
     * The top-level "id" is the episode's id, not the show's; the show id is mShowId, read from
     * "series_id".
     */
    @SerializedName("id")
    private String mEpisodeId;

    @SerializedName("episode_title")
    private String mEpisodeTitle;

    @SerializedName("genre")
    private String mGenre;

    @SerializedName("series_id")
    private String mShowId;

    @SerializedName("image_url")
    private String mShowImageUrl;

    @SerializedName("title")
    private String mShowTitle;

    /**
     * A primitive, so it stays false when the key is missing.
     */
    @SerializedName("liked")
    private boolean mIsLiked;

    /**
     * Null when the key is absent; nothing here substitutes an empty list.
     */
    @SerializedName("sub_views")
    private List<SubView> mSubViews;

    @SerializedName("next_broadcast")
    private BroadcastDetails mNextBroadcast;

    @SerializedName("reminder")
    private ReminderDetails mReminderDetails;

    public String getGenre() {
        return mGenre;
    }

    public String getEpisodeId() {
        return mEpisodeId;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public BroadcastDetails getNextBroadcast() {
        return mNextBroadcast;
    }

    public ReminderDetails getReminderDetails() {
        return mReminderDetails;
    }

    public String getShowId() {
        return mShowId;
    }

    public String getShowImageUrl() {
        return mShowImageUrl;
    }

    public String getShowTitle() {
        return mShowTitle;
    }

    /**
     * Returns the stored list directly, not a copy.
     */
    public List<SubView> getSubViews() {
        return mSubViews;
    }

    public boolean isLikedByUser() {
        return mIsLiked;
    }
}
