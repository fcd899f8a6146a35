package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a hashtag's text and its indices array as given in JSON; getIndices returns the stored
 * array itself, so changes to it show in this object.
 */
public class TwitterHashtag extends AModel {

    private static final long serialVersionUID = 5531510305541684482L;

    @SerializedName("indices")
    int[] indices;

    @SerializedName("text")
    String text;

    public String getText() {
        return text;
    }

    public int[] getIndices() {
        return indices;
    }
}
