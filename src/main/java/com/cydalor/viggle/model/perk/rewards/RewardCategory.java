/*
 * Gson-mapped reward category with its own title, type and image, plus a list of child rewards.
 * One child, chosen by the index in childKey, supplies the reward images that the image getters
 * return. The getters fall back to null when that child is not present.
 */
package com.cydalor.viggle.model.perk.rewards;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RewardCategory implements Serializable {

    private static final long serialVersionUID = -8407106120574154369L;

    @SerializedName("uuid")
    private String mUUID;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("type")
    private String mType;

    @SerializedName("image_filename")
    private String mImage;

    @SerializedName("childKey")
    private int mChildKey;// Index of the child reward whose images are used

    @SerializedName("children")
    private List<RewardDetails> mRewards;

    /**
     * Returns the featured image of the child at mChildKey, or null when there are no children or
     * the index is past the end. For example, childKey 2 with two children gives null.
     */
    public String getFeaturedRewardImage() {
        if (mRewards != null && mRewards.size() > mChildKey) {
            return mRewards.get(mChildKey).getFeaturedImage();
        }

        return null;
    }

    public String getRewardCategoryImage() {
        return mImage;
    }

    /**
     * Uses the same bounds check as the featured image, but reads the child's regular reward
     * image.
     */
    public String getRewardImage() {
        if (mRewards != null && mRewards.size() > mChildKey) {
            return mRewards.get(mChildKey).getImage();
        }

        return null;
    }

    public String getRewardTitle() {
        return mTitle;
    }

    public String getRewardType() {
        return mType;
    }

    public String getUUID() {
        return mUUID;
    }
}
