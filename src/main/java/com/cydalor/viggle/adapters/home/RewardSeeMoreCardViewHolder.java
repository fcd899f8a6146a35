package com.cydalor.viggle.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.view.ViggleClickableLinearLayout;
import com.jalsafen.util.PerkLogger;

/**
 * The class creates a view holder class that is to be used to create a {@link RecyclerView.ViewHolder}
 * for a see more card that is shown in more card area.
 */
class RewardSeeMoreCardViewHolder implements View.OnClickListener {

    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" + RewardSeeMoreCardViewHolder.class.getSimpleName();

    //-------------------------------------------------------------------------------------------------
    // Constructor to set up the see more card view.

    RewardSeeMoreCardViewHolder(View inflatedView) {
        // Only a ViggleClickableLinearLayout is wired up. Any other view is hidden and gets no
        // click handling.
        if (! (inflatedView instanceof ViggleClickableLinearLayout)) {
            PerkLogger.logError(LOG_TAG, "Inflated view is not a reward see more card view.");
            inflatedView.setVisibility(View.GONE);
        } else {
            inflatedView.setVisibility(View.VISIBLE);
            inflatedView.setOnClickListener(this);
        }
    }

    //-------------------------------------------------------------------------------------------------
    // Public API(s).

    @Override
    public void onClick(View v){
        // Every see more card opens the same place, so no tag is read from the view. HomeActivity
        // is started with the OPEN_REWARDS action.
        Context context = v.getContext();
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(HomeActivityAction.OPEN_REWARDS.type);
        context.startActivity(intent);
    }
}
