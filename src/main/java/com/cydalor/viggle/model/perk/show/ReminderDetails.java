/*
 * Carries a show reminder's custom image and link, read from the "image" and "url" JSON keys; no
 * setter or constructor takes them.
 */
package com.cydalor.viggle.model.perk.show;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReminderDetails implements Serializable {
    private static final long serialVersionUID = -6921709815775472672L;

    @SerializedName("image")
    private String mCustomImage;

    @SerializedName("url")
    private String mCustomUrl;

    public String getCustomImage() {
        return mCustomImage;
    }

    public String getCustomUrl() {
        return mCustomUrl;
    }
}
