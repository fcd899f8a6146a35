/*
 * Wraps one home screen row: the constructor picks the section holder that matches the item type
 * and builds it on the same inflated view, leaving the other holder fields null, so code that
 * binds the row must read the field that matches the type the holder was created with.
 */
package com.cydalor.viggle.adapters.home;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-visible so the home adapter can reach the active holder directly; each stays null
     * unless its type was chosen.
     */
    BonusShowsViewHolder bonusShowsViewHolder = null;
    CarouselViewHolder carouselViewHolder = null;
    PromotionViewHolder promotionViewHolder = null;
    TrendingShowsViewHolder trendingShowsViewHolder = null;
    RewardsViewHolder rewardsViewHolder = null;

    /**
     * ViewHolder for {@link RecyclerView} which extracts bonus shows, carousel, promotion,
     * trending shows or rewards specific view elements to display them to the users.
     */
    ViewHolder(Fragment fragment, View inflatedView, HomeScreenItemType type) {
        super(inflatedView);

        switch(type) {
            case BONUS_SHOWS:
                bonusShowsViewHolder = new BonusShowsViewHolder(fragment, inflatedView);
                break;
            case CAROUSEL:
                carouselViewHolder = new CarouselViewHolder(fragment, inflatedView);
                break;
            case PROMOTION:
                promotionViewHolder = new PromotionViewHolder(fragment, inflatedView);
                break;
            case TRENDING_SHOWS:
                trendingShowsViewHolder = new TrendingShowsViewHolder(fragment, inflatedView);
                break;
            case REWARDS:
                rewardsViewHolder = new RewardsViewHolder(fragment, inflatedView);
                break;
            // Any other type leaves all five holder fields null.
            default:
                break;
        }
    }
}
