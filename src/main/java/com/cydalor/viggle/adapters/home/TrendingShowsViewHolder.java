package com.cydalor.viggle.adapters.home;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.home.TrendingShowsHomeScreenItem;
import com.jalsafen.util.PerkLogger;

/**
 * This is a class which holds the view elements of the trending shows home screen section.
 */

class TrendingShowsViewHolder {

    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" + TrendingShowsViewHolder.class.getSimpleName();

    private TrendingShowsAdapter mTrendingShowsAdapter = null;

    //-------------------------------------------------------------------------------------------------
    // Constructor to store local view references

    /**
     * This is a constructor that assigns the inflated view to class members. This also assigns
     * adapter for the recycler view and sets layout manager of the {@link RecyclerView}.
     */
    TrendingShowsViewHolder(Fragment fragment, View inflatedView) {
        // The root must be a LinearLayout that contains R.id.trending_shows_horizontal_container.
        // Otherwise the root is hidden and mTrendingShowsAdapter stays null.
        if (! (inflatedView instanceof LinearLayout)) {
            PerkLogger.logError(LOG_TAG, "Inflated view is not a trending shows view.");
            inflatedView.setVisibility(View.GONE);
        } else {
            RecyclerView trendingShowsRecyclerView = (RecyclerView)inflatedView.findViewById(R.id.trending_shows_horizontal_container);
            trendingShowsRecyclerView.setVisibility(View.VISIBLE);
            // The recycler's own size does not depend on its contents, so adapter updates need not
            // re-measure the row itself.
            trendingShowsRecyclerView.setHasFixedSize(true);
            // The adapter gets the fragment so show cards can load their images with it.
            mTrendingShowsAdapter = new TrendingShowsAdapter(fragment);
            trendingShowsRecyclerView.setAdapter(mTrendingShowsAdapter);

            // Set the layout manager of the recycler view to linear manager, and
            // force it to work horizontally.
            LinearLayoutManager trendingShowsLayoutManager = new LinearLayoutManager(
                    inflatedView.getContext(),
                    LinearLayoutManager.HORIZONTAL,
                    false);
            // The layout is horizontal and not reversed, so the first show sits at the start edge.
            trendingShowsRecyclerView.setLayoutManager(trendingShowsLayoutManager);
        }
    }

    //-------------------------------------------------------------------------------------------------
    // Implementation of the Public API

    /**
     * This function receives a TrendingShowsHomeScreenItem which is combined type of list of
     * TrendingShows. The list is handed to the {@link TrendingShowsAdapter} of the
     * horizontal recycler view in the holder.
     */

    void update(TrendingShowsHomeScreenItem trendingShowsHomeScreenItem) {
        // The adapter keeps this list by reference and rebinds all its cards.
        mTrendingShowsAdapter.updateTrendingShows(trendingShowsHomeScreenItem.trendingShows);
    }
}
