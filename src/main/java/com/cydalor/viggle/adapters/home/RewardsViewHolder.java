package com.cydalor.viggle.adapters.home;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.home.RewardsHomeScreenItem;
import com.jalsafen.util.PerkLogger;

/**
 * The adapter class creates a view holder class that is to be used to create a {@link RecyclerView.ViewHolder}
 * for a list of {@link RewardCategory}s that is put inside a {@link RecyclerView}. The holder
 * adds a new {@link RewardsAdapter} to the {@link RecyclerView}, to be able to horizontally
 * populate the {@link RewardCategory}s inside the list.
 */
class RewardsViewHolder {

    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" + RewardsViewHolder.class.getSimpleName();

    private RewardsAdapter mRewardsAdapter = null;

    //-------------------------------------------------------------------------------------------------
    // Constructor to set adapter to RecyclerView.

    /**
     * This is a constructor that assigns the inflated view to class members. This also assigns
     * adapter for the recycler view and sets layout manager of the {@link RecyclerView}.
     */
    RewardsViewHolder(Fragment fragment, View inflatedView) {
        // The root must be a LinearLayout that contains R.id.rewards_horizontal_container.
        // Otherwise the root is hidden and mRewardsAdapter stays null.
        if (! (inflatedView instanceof LinearLayout)) {
            PerkLogger.logError(LOG_TAG, "Inflated view is not a rewards view.");
            inflatedView.setVisibility(View.GONE);
        } else {
            RecyclerView rewardsRecyclerView = (RecyclerView)inflatedView.findViewById(R.id.rewards_horizontal_container);
            rewardsRecyclerView.setVisibility(View.VISIBLE);
            // The recycler's own size does not depend on its contents, so adapter updates need not
            // re-measure the row itself.
            rewardsRecyclerView.setHasFixedSize(true);
            // The adapter gets the fragment so reward cards can load their images with it.
            mRewardsAdapter = new RewardsAdapter(fragment);
            rewardsRecyclerView.setAdapter(mRewardsAdapter);

            // Set the layout manager of the recycler view to linear manager, and
            // force it to work horizontally.
            LinearLayoutManager rewardsLayoutManager = new LinearLayoutManager(
                    inflatedView.getContext(),
                    LinearLayoutManager.HORIZONTAL,
                    false);
            // The layout is horizontal and not reversed, so the first reward sits at the start
            // edge.
            rewardsRecyclerView.setLayoutManager(rewardsLayoutManager);
        }
    }

    //-------------------------------------------------------------------------------------------------
    // Implement Public API(s)

    /**
     * This function receives a {@link RewardsHomeScreenItem} which is combined type of list of
     * {@link RewardCategory}s. This will be used to update the contents of
     * R.id.rewards_horizontal_container by handing the list to the {@link RewardsAdapter}.
     */
    void update(RewardsHomeScreenItem rewardsHomeScreenItem) {
        // The list is handed over as is; the adapter appends the see more card itself.
        mRewardsAdapter.updateRewards(rewardsHomeScreenItem.rewards);
    }
}
