package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Carries a tweet author's id, name, full name, profile link and image link, read from JSON. Every
 * field is a string, the id included, so a missing key yields null and ids compare as text.
 */
public class TwitterUser extends AModel {

    private static final long serialVersionUID = 3952334694091711165L;

    @SerializedName("image_url")
    String imageUrl;

    @SerializedName("full_name")
    String fullName;

    @SerializedName("name")
    String name;

    @SerializedName("profile_url")
    String profileUrl;

    @SerializedName("id")
    String id;

    public TwitterUser() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFullName() {
        return fullName;
    }

    public String getName() {
        return name;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getId() {
        return id;
    }
}
