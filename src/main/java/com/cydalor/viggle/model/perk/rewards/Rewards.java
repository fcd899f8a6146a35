/*
 * Gson-mapped response payload that holds the reward categories listed under the JSON "rewards"
 * array.
 */
package com.cydalor.viggle.model.perk.rewards;

import com.google.gson.annotations.SerializedName;
import com.jalsafen.request.model.Data;

import java.util.List;

public class Rewards extends Data {

    private static final long serialVersionUID = -8917222180078178329L;

    @SerializedName("rewards")
    private List<RewardCategory> mRewards;

    public List<RewardCategory> getRewards() {
        return mRewards;
    }
}
