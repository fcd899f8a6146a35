/*
 * Makes the last card of the horizontal bonus show row start the home activity with the
 * open-bonus-shows action when tapped. A view of any other type is hidden instead and gets no
 * listener.
 */
package com.cydalor.viggle.adapters.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.view.ViggleClickableLinearLayout;
import com.jalsafen.util.PerkLogger;

/**
 * A simple class to delegate click event on card view to home activity
 */
class BonusShowSeeMoreCardViewHolder implements View.OnClickListener {
    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName() + "_" +
            BonusShowSeeMoreCardViewHolder.class.getSimpleName();

    BonusShowSeeMoreCardViewHolder(@NonNull final View cardView) {
        // Only the clickable linear layout from the see-more layout is wired up. Any other view is
        // hidden and left without a click listener, so it can't be tapped.
        if (!(cardView instanceof ViggleClickableLinearLayout)) {
            PerkLogger.log(LOG_TAG, "Inflated view is not a bonus show see more card view.");
            cardView.setVisibility(View.GONE);
            return;
        }

        cardView.setVisibility(View.VISIBLE);
        cardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        Intent intent = new Intent(context, HomeActivity.class);
        // The action string tells the home activity what to open. The context comes from the
        // tapped view, and this holder keeps no fields.
        intent.setAction(HomeActivityAction.OPEN_BONUS_SHOWS.type);
        context.startActivity(intent);
    }
}
