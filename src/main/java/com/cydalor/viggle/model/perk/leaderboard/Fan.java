/*
 * One leaderboard entry read by Gson, with a name, a profile image URL, a rank, a score and a flag
 * for the current user, all exposed through getters.
 */
package com.cydalor.viggle.model.perk.leaderboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Fan implements Serializable {

    private static final long serialVersionUID = -8132253230274488960L;

    @SerializedName("name")
    private String mName;

    @SerializedName("profile_image")
    private String mProfileImageUrl;

    /**
     * Rank and score are long primitives, so a missing key leaves 0 rather than null.
     */
    @SerializedName("rank")
    private long mRank;

    @SerializedName("score")
    private long mScore;

    /**
     * Reads as false when the "current_user" key is absent.
     */
    @SerializedName("current_user")
    private boolean mIsCurrentlyLoggedInUser;

    public String getName() {
        return mName;
    }

    public String getProfileImageUrl() {
        return mProfileImageUrl;
    }

    public long getRank() {
        return mRank;
    }

    public long getScore() {
        return mScore;
    }

    public boolean isCurrentlyLoggedInUser() {
        return mIsCurrentlyLoggedInUser;
    }
}
