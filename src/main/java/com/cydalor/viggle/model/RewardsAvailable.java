/*
 * Holds a rewards listing that Gson reads from JSON: one deal-of-the-day reward kept apart from a
 * list of the other rewards. getAllRewards joins both into a new list with the deal first.
 * getFeaturedRewards draws only from the list and never looks at the deal.
 */
package com.cydalor.viggle.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RewardsAvailable extends AModel {

    private static final long serialVersionUID = 5076402315251985925L;

    @SerializedName("deal_of_the_day")
    Reward dealOfTheDayReward;

    // All the other rewards (excluding the deal of the day)
    @SerializedName("rewards")
    List<Reward> rewards;

    public List<Reward> getRewards() {
        return rewards;
    }

    public List<Reward> getAllRewards() {
        List<Reward> allRewards = new ArrayList<Reward>();
        if (dealOfTheDayReward != null)
            allRewards.add(dealOfTheDayReward);

        if (rewards != null && rewards.size() > 0)
            allRewards.addAll(rewards);

        return allRewards;
    }

    /**
     * A reward with a non-blank deal limit message is inserted at the front, so such rewards come
     * out in reverse order: [A limited, B featured, C limited] gives [C, A, B]. A reward that is
     * both limited and featured goes only to the front. Returns null rather than an empty list
     * when nothing qualifies.
     */
    public List<Reward> getFeaturedRewards() {
        List<Reward> featuredRewards = new ArrayList<Reward>();
        if (rewards != null) {
            for (Reward reward : rewards) {
                if (StringUtils.isNotBlank(reward.getDealLimitMsg())) {
                    featuredRewards.add(0, reward);
                } else if (Boolean.TRUE.equals(reward.isFeatured)) {
                    featuredRewards.add(reward);
                }

            }
        }
        if (featuredRewards.size() <= 0) {
            featuredRewards = null;
        }
        return featuredRewards;
    }
}
