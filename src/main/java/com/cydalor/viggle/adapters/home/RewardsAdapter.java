package com.cydalor.viggle.adapters.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.FragmentRecyclerViewAdapter;
import com.cydalor.viggle.model.perk.rewards.RewardCategory;
import com.cydalor.viggle.util.GeneralUtils;
import com.jalsafen.util.PerkLogger;

import java.util.List;

/**
 * This is an adapter class for {@link RecyclerView} for showing rewards in horizontal manner. This
 * asks {@link RecyclerView.ViewHolder}s to inflate view for each reward category and then, when available,
 * populates the data in them.
 */
class RewardsAdapter extends FragmentRecyclerViewAdapter<RewardsAdapter.ViewHolder> {

    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" + RewardsAdapter.class.getSimpleName();
    /**
     * There are two view types: regular reward cards, and one trailing see more card.
     */
    private static final int TYPE_REWARD = 0;
    private static final int TYPE_SEE_MORE = 1;

    private List<RewardCategory> mRewards = null;

    /**
     * Constructor that initialises object needed to create view to be used by {@link RecyclerView}.
     */
    RewardsAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * This function receives an array of {@link RewardCategory}s that is received by API call and
     * then updates them in the list of {@link RecyclerView}.
     */
    void updateRewards(List<RewardCategory> rewards) {
        // The list is kept by reference, not copied, and the whole row is rebound.
        mRewards = rewards;
        notifyDataSetChanged();
    }


    /**
     * This asks for a {@link ViewHolder} to be used to display a {@link RecyclerView} item at given
     * position. This inflates either a reward card or the see more card.
     */
    @Override
    public RewardsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        boolean isSeeMoreCard = false;

        switch(viewType) {
            case TYPE_REWARD:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_reward, parent, false);
                break;

            case TYPE_SEE_MORE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_reward_see_more, parent, false);
                isSeeMoreCard = true;
                break;

            // Unknown types are logged and return null. Only the two types produced by
            // getItemViewType are expected.
            default:
                PerkLogger.logError(LOG_TAG, "Item type is not supported");
                return null;
        }

        // A see more card builds no RewardViewHolder, so holder.rewardViewHolder is null for it.
        return new ViewHolder(getFragment(), view, isSeeMoreCard);
    }

    /**
     * This updates the {@link RewardCategory} image into the {@link ViewHolder}.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Nothing is bound until a rewards list exists.
        if (mRewards == null) {
            return;
        }

        // Populate reward.
        if (position < mRewards.size()) {
            // The position equal to the list size is the see more card, whose rewardViewHolder is
            // null. Only positions below the size are populated.
            RewardCategory reward = mRewards.get(position);
            holder.rewardViewHolder.populateRewardItem(reward, position);
        }

        // Set margin to the recycler view, on the left hand side (side which
        // faces the edge of the adapter horizontal container).
        updateCardViewMargin(holder.itemView, position);
    }

    /**
     * Returns the count of {@link RewardCategory}s that will be shown in the horizontal list,
     * and also the additional see more card.
     */
    @Override
    public int getItemCount() {
        // One extra slot holds the see more card. For example, 3 rewards give a count of 4:
        // positions 0 to 2 are rewards and 3 is see more. An empty but non-null list still gives
        // 1; a null list gives 0.
        return mRewards != null? mRewards.size() + 1 : 0;
    }

    /**
     * Returns the type of view for given position. The position right after the last reward
     * holds the see more card.
     */
    @Override
    public int getItemViewType(int position) {
        // With no rewards list, the default type from RecyclerView.Adapter is used. That value is 0,
        // the same as TYPE_REWARD.
        if (mRewards == null) {
            return super.getItemViewType(position);
        } else {
            // This matches getItemCount: the index one past the last reward is the see more card.
            return position == mRewards.size()? TYPE_SEE_MORE : TYPE_REWARD;
        }
    }

    //-------------------------------------------------------------------------------------------------
    // Helper Functions

    /**
     * This updates the left margin of the card view depending on the position passed in the
     * argument. The margin that faces the edge of adapter horizontal container is kept larger so that
     * contents on the card does not become too close to the edge.
     *
     * @param cardView Card view whose margin is to be updated
     * @param position Position of the card view in the list used by recycler view
     */
    private void updateCardViewMargin(View cardView, int position) {
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();

        Context context = cardView.getContext();

        // A GONE card gets the same margins negated, e.g. -16dp instead of 16dp.
        int directionMultiplier = cardView.getVisibility() == View.GONE? -1 : 1;

        // Set left margin of the view.
        if (position == 0) {
            // The first card gets 16dp on its outer left; every other card gets 8dp.
            layoutParams.leftMargin = GeneralUtils.convertDpToPixels(
                    context,
                    directionMultiplier * 16);
        } else {
            layoutParams.leftMargin = GeneralUtils.convertDpToPixels(
                    context,
                    directionMultiplier * 8);
        }

        // Set right margin of the view
        if (position == mRewards.size()) {
            // Position size() is the see more card, which is always the last item, so it gets the
            // wider 16dp right margin. Reward cards get 8dp.
            layoutParams.rightMargin = GeneralUtils.convertDpToPixels(
                    context,
                    directionMultiplier * 16);
        } else {
            layoutParams.rightMargin = GeneralUtils.convertDpToPixels(
                    context,
                    directionMultiplier * 8);
        }
    }

    /**
     * The class creates a view holder class that is to be used to create a {@link RecyclerView.ViewHolder}
     * for a {@link RewardCategory} or the see more card that is shown in cards.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final RewardViewHolder rewardViewHolder;

        /**
         * This is a constructor that sets up either a reward card holder or a see more card
         * holder on the inflated view.
         */
        ViewHolder(Fragment fragment, View inflatedView, boolean isSeeMoreCard) {
            super(inflatedView);

            if (isSeeMoreCard) {
                rewardViewHolder = null;
                // This instance is not stored; it stays reachable as the view's click listener.
                new RewardSeeMoreCardViewHolder(inflatedView);
            } else {
                rewardViewHolder = new RewardViewHolder(fragment, inflatedView);
            }
        }
    }
}
