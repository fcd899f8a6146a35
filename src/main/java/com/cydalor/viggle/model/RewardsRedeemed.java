/*
 * Wraps the redemption history array from JSON as a list of redeemed rewards; the getter returns
 * the stored list itself, which is null when the key is absent.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardsRedeemed extends AModel {

    private static final long serialVersionUID = -3822305084202509717L;

    @SerializedName("redemption_history")
    List<RedeemedReward> redeemedRewards;

    public List<RedeemedReward> getRedeemedRewards() {
        return redeemedRewards;
    }
}
