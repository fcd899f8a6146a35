/*
 * Plain Gson holder for an announcement's fields, wrapped by Announcement. Its accessors are
 * package-private, so only code in this package can call them.
 */
package com.cydalor.viggle.model.perk.announcement;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnnouncementData implements Serializable {

    private static final long serialVersionUID = 7950791121936834778L;

    @SerializedName("announcement_type")
    private String announcementType;
    /**
     * The "default_text" key feeds getButtonText, "default_image" feeds getImageUrl and
     * "default_url" feeds getUrl, so the field names do not match the JSON keys.
     */
    @SerializedName("default_text")
    private String buttonText;
    @SerializedName("description")
    private String description;
    @SerializedName("default_image")
    private String image;
    @SerializedName("title")
    private String title;
    @SerializedName("default_url")
    private String url;

    String getAnnouncementType() {
        return announcementType;
    }

    String getButtonText() {
        return buttonText;
    }

    String getDescription() {
        return description;
    }

    String getImageUrl() {
        return image;
    }

    String getTitle() {
        return title;
    }

    String getUrl() {
        return url;
    }
}
