package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

/**
 * Describes one image by category, type, id, URI and pixel size, mapped from JSON keys such as h
 * and w.
 */
public class ShowImage extends AModel {

    private static final long serialVersionUID = -2397119079028446998L;

    @SerializedName("cat")
    String category;

    @SerializedName("h")
    Integer height;

    @SerializedName("id")
    String imageId;

    @SerializedName("type")
    String type;

    @SerializedName("uri")
    String uri;

    @SerializedName("w")
    Integer width;

    public Integer getWidth() {
        return width;
    }

    public String getImageId() {
        return imageId;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * Divides width by height as doubles, so 1920 by 1080 gives about 1.78. The result is 0 when
     * either size is missing; a zero height yields Infinity, or NaN if the width is also 0.
     */
    public double getAspectRatio() {
        return width != null && height != null ? (double) width / (double) height : 0;
    }

}
