/*
 * Sets up the home screen's bonus shows section. It finds the inner RecyclerView and attaches a
 * BonusShowsAdapter with a horizontal LinearLayoutManager. update then hands each home screen
 * item's bonus list to that adapter. If the root is not a RelativeLayout, it is hidden and the
 * adapter stays null.
 */
package com.cydalor.viggle.adapters.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.home.BonusShowsHomeScreenItem;
import com.jalsafen.util.PerkLogger;

/**
 * A view holder for the whole bonus shows widget, which includes a horizontal recycler view to
 * show all of the bonus shows.
 */
class BonusShowsViewHolder {
    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" +
            BonusShowsViewHolder.class.getSimpleName();

    /**
     * Stays null when the constructor rejects the root view.
     */
    private BonusShowsAdapter mBonusShowsAdapter = null;

    BonusShowsViewHolder(@Nullable final Fragment fragment, @NonNull final View view) {
        if (!(view instanceof RelativeLayout)) {
            PerkLogger.log(LOG_TAG, "Inflated view is not a bonus shows view.");
            view.setVisibility(View.GONE);
            return;
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.bonusShowsRecyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        // Fixed size tells RecyclerView that changes to the adapter's content do not change the
        // list's own size.
        recyclerView.setHasFixedSize(true);
        mBonusShowsAdapter = new BonusShowsAdapter(fragment);
        recyclerView.setAdapter(mBonusShowsAdapter);
        // Horizontal and not reversed, so the first bonus item sits at the start of the row.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
    }

    void update(@NonNull BonusShowsHomeScreenItem bonusShowsHomeScreenItem) {
        // The item's bonus list goes straight to the adapter, which redraws the row.
        mBonusShowsAdapter.updateBonusItems(bonusShowsHomeScreenItem.bonusItems);
    }
}
