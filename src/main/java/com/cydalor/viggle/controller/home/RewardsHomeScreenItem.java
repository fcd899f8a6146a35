/*
 * Home screen item holding at most the first five reward categories, in the order given.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.model.perk.rewards.RewardCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This item is used to display rewards category list in home screen listview.
 *
 */
public class RewardsHomeScreenItem implements HomeScreenItem{

    public final List<RewardCategory> rewards;

    @SuppressWarnings("unchecked")
    RewardsHomeScreenItem(final List<RewardCategory> rewardCategoryList) {
        // Lists of five or fewer are kept as the same list object.
        if (rewardCategoryList.size() <= 5) {
            this.rewards = rewardCategoryList;
        } else {
            // Longer lists must be ArrayLists for this cast. They are cloned, so trimming leaves
            // the caller's list unchanged, and the iterator removes every element after the fifth.
            // For example, 8 categories in leaves the first 5.
            this.rewards = (List<RewardCategory>) ((ArrayList<RewardCategory>) rewardCategoryList).clone();

            int i = 0;
            final Iterator<RewardCategory> rewardCategoryIterator = this.rewards.iterator();
            while (rewardCategoryIterator.hasNext()) {
                rewardCategoryIterator.next();
                if (i < 5) { // Chop rewards to 5
                    i++;
                } else {
                    rewardCategoryIterator.remove();
                }
            }
        }
    }
}
