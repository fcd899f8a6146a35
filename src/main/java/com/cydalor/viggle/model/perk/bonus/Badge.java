/*
 * Serializable Gson model with one field: a badge image URL, read from "image_url".
 */
package com.cydalor.viggle.model.perk.bonus;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Badge implements Serializable {
    private static final long serialVersionUID = -1780890518460410193L;
    @SerializedName("image_url")
    private String mBadgeImageUrl;

    public String getBadgeImageUrl() {
        return mBadgeImageUrl;
    }
}
