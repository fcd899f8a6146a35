/*
 * Builds the body sent for a fanned show. All fields are final and set once in the constructor,
 * and they are written under the keys access_token, tms_id, title and image_url.
 */
package com.cydalor.viggle.model.perk.show;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model for show payload sent to perk for a fanned show.
 */
public class FannedShowRequest implements Serializable {
    private static final long serialVersionUID = -6272195994460310958L;

    @SerializedName("access_token")
    private final String mAccessToken;

    @SerializedName("tms_id")
    private final String mShowId;

    @SerializedName("title")
    private final String mShowName;

    @SerializedName("image_url")
    private final String mShowImageUrl;

    /**
     * Sets only the show id; the name and image URL are left null.
     */
    public FannedShowRequest(final String showId) {
        this(showId, null, null);
    }

    public FannedShowRequest(final String showId, final String showName, final String showImageUrl) {
        // The token is a fixed literal rather than a parameter, so every request built here
        // carries the same value.
        mAccessToken = "___perk___access___token___";
        mShowId = showId;
        mShowName = showName;
        mShowImageUrl = showImageUrl;
    }
}
