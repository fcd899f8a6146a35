/*
 * Describes a single leaderboard as read by Gson: text fields, two image URLs and the list of Fan
 * entries, all exposed read-only.
 */
package com.cydalor.viggle.model.perk.leaderboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Leaderboard implements Serializable {

    private static final long serialVersionUID = 3663850080450174924L;

    /**
     * Filled from the JSON "subtitle" key, not "description", so getDescription returns the
     * subtitle text.
     */
    @SerializedName("subtitle")
    private String mDescription;

    @SerializedName("detail_image")
    private String mDetailImageUrl;
    @SerializedName("hub_image")
    private String mHubImageUrl;

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("tms_id")
    private String mTmsId;

    /**
     * Null when "fans" is absent; the entries keep the order of the JSON array.
     */
    @SerializedName("fans")
    private List<Fan> mFans;

    public String getDescription() {
        return mDescription;
    }

    public String getDetailImageUrl() {
        return mDetailImageUrl;
    }

    public String getHubImageUrl() {
        return mHubImageUrl;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getTmsId() {
        return mTmsId;
    }

    public List<Fan> getFans() {
        return mFans;
    }
}
