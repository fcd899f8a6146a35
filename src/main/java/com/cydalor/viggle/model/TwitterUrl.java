package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one URL entity from a tweet: the url, its expanded and display forms, and an indices
 * array, all mapped by Gson. A missing string key gives null, and getIndices exposes the stored
 * array rather than a copy.
 */
public class TwitterUrl extends AModel {
    private static final String TAG = "TwitterUrl";

    private static final long serialVersionUID = 3708644147601417210L;

    @SerializedName("display_url")
    String displayUrl;

    @SerializedName("expanded_url")
    String expandedUrl;

    @SerializedName("indices")
    int[] indices;

    @SerializedName("url")
    String url;

    public TwitterUrl() {
    }

    public String getExpandedUrl() {
        return expandedUrl;
    }

    public String getUrl() {
        return url;
    }

    public int[] getIndices() {
        return indices;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

}
