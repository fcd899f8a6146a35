/*
 * One carousel entry read by Gson: the "image" key fills the image URL and the "destination" key
 * fills the link URL, both exposed read-only.
 */
package com.cydalor.viggle.model.perk.carousel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarouselItem implements Serializable {

    private static final long serialVersionUID = 7788443257281089851L;

    @SerializedName("image")
    private String mImageUrl;

    @SerializedName("destination")
    private String mLinkUrl;

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
