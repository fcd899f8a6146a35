package com.cydalor.viggle.adapters.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.FragmentRecyclerViewAdapter;
import com.cydalor.viggle.controller.home.TrendingShowsHomeScreenItem;
import com.cydalor.viggle.util.GeneralUtils;

import java.util.List;

/**
 * This is an adapter class for {@link RecyclerView} for showing trending shows in horizontal manner.
 * This asks {@link RecyclerView.ViewHolder}s to inflate view for each show and then, when available,
 * populates the data in them.
 */
class TrendingShowsAdapter extends FragmentRecyclerViewAdapter<TrendingShowsAdapter.ViewHolder> {

    private List<TrendingShowsHomeScreenItem.TrendingShow> mTrendingShows = null;

    //-------------------------------------------------------------------------------------------------
    // Constructor to store recycler view object for usage.

    /**
     * Constructor that initialises object needed to create view to be used by {@link RecyclerView}.
     */
    TrendingShowsAdapter(Fragment fragment) {
        super(fragment);
    }

    //-------------------------------------------------------------------------------------------------
    // Public API(s) for adjusting contents of the adapter

    void updateTrendingShows(List<TrendingShowsHomeScreenItem.TrendingShow> trendingShows) {
        // The list is kept by reference, not copied, and every card is rebound.
        mTrendingShows = trendingShows;
        notifyDataSetChanged();
    }

    //-------------------------------------------------------------------------------------------------
    // RecyclerView API

    @Override
    public TrendingShowsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type: every item is a trending show card, with no trailing extra
        // card as the rewards row has.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trending_show, parent, false);
        return new ViewHolder(getFragment(), view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Nothing is bound until at least one show exists.
        if (mTrendingShows == null || mTrendingShows.isEmpty()) {
            return;
        }

        // getItemCount equals the list size, so position is a valid index here.
        TrendingShowsHomeScreenItem.TrendingShow trendingShow = mTrendingShows.get(position);
        holder.trendingShowViewHolder.populateTrendingShowItem(trendingShow, position);

        // Set margin to the recycler view, on the left hand side (side which
        // faces the edge of the adapter horizontal container).
        updateCardViewMargin(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        // One card per show; for example, 5 shows give a count of 5.
        return mTrendingShows != null? mTrendingShows.size() : 0;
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

        // A GONE card gets the same margins negated, e.g. -8dp instead of 8dp.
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
        if (position == mTrendingShows.size() - 1) {
            // The last show, at index size() - 1, gets a 16dp right margin; with 5 shows that is
            // position 4. All other shows get 8dp.
            layoutParams.rightMargin = GeneralUtils.convertDpToPixels(
                    context,
                    directionMultiplier * 16);
        } else {
            layoutParams.rightMargin = GeneralUtils.convertDpToPixels(
                    context,
                    directionMultiplier * 8);
        }
    }

    //-------------------------------------------------------------------------------------------------
    // ViewHolder static class.

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TrendingShowViewHolder trendingShowViewHolder;

        //-------------------------------------------------------------------------------------------------
        // Constructor to store local view references.

        /**
         * This is a constructor that sets up a trending show card holder on the inflated view.
         */
        ViewHolder(Fragment fragment, View inflatedView) {
            super(inflatedView);
            // The constructor always assigns this field, so every item has a
            // TrendingShowViewHolder.
            trendingShowViewHolder = new TrendingShowViewHolder(fragment, inflatedView);
        }
    }
}
