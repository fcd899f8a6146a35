/*
 * Package-private Gson-mapped record of one child reward's featured and regular image names, read
 * by RewardCategory in this package.
 */
package com.cydalor.viggle.model.perk.rewards;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class RewardDetails implements Serializable {

    private static final long serialVersionUID = -4982641003323475239L;

    @SerializedName("featured_image")
    private String mFeaturedImage;

    @SerializedName("reward_image")
    private String mImage;

    RewardDetails() {
    }

    String getFeaturedImage() {
        return mFeaturedImage;
    }

    String getImage() {
        return mImage;
    }
}
