/*
 * Adapter for the home screen list. Each item's runtime class maps to a HomeScreenItemType, and
 * that type's ordinal is the view type. onCreateViewHolder turns the ordinal back into the enum
 * through values() to pick the layout. onBindViewHolder does the same to choose which sub-holder's
 * update receives the item, cast to its class. Reordering the enum changes the view types, and
 * both conversions depend on them matching.
 */
package com.cydalor.viggle.adapters.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.FragmentRecyclerViewAdapter;
import com.cydalor.viggle.controller.home.AnnouncementHomeScreenItem;
import com.cydalor.viggle.controller.home.BonusShowsHomeScreenItem;
import com.cydalor.viggle.controller.home.CarouselHomeScreenItem;
import com.cydalor.viggle.controller.home.HomeScreenItem;
import com.cydalor.viggle.controller.home.RewardsHomeScreenItem;
import com.cydalor.viggle.controller.home.TrendingShowsHomeScreenItem;
import com.jalsafen.util.PerkLogger;

import java.util.List;

public class HomeScreenItemsAdapter extends FragmentRecyclerViewAdapter<ViewHolder> {
    private static final String LOG_TAG = HomeScreenItemsAdapter.class.getSimpleName();

    /**
     * Null until update is called, and getItemCount reports 0 while it is null.
     */
    private List<HomeScreenItem> mHomeScreenItems = null;

    public HomeScreenItemsAdapter(Fragment fragment) {
        super(fragment);
    }

    public void update(@NonNull final List<HomeScreenItem> homeScreenItems) {
        mHomeScreenItems = homeScreenItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // viewType is an ordinal from getItemViewType, so it indexes values() directly.
        HomeScreenItemType type = HomeScreenItemType.values()[viewType];

        View view;
        switch (type) {
            // A promotion uses the same single-image layout as a carousel page.
            case PROMOTION:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.viggle_carousel_image_view, parent, false);
                break;

            case REWARDS:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.viggle_home_rewards_card_view, parent, false);
                break;

            case TRENDING_SHOWS:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.viggle_home_trending_shows_view, parent, false);
                break;

            case BONUS_SHOWS:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.viggle_home_bonus_shows_view, parent, false);
                break;

            case CAROUSEL:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.viggle_carousel_view, parent, false);
                break;

            default:
                PerkLogger.log(LOG_TAG, "Item type is not supported");
                return null;
        }

        // The holder receives the fragment and the enum type along with the inflated view.
        return new ViewHolder(getFragment(), view, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder homeScreenItemViewHolder, int position) {
        // Nothing is bound while the list is null or empty.
        if (mHomeScreenItems == null || mHomeScreenItems.isEmpty()) {
            return;
        }
        HomeScreenItem homeScreenItem = mHomeScreenItems.get(position);

        // The type is recomputed from the same item, so the cast in each case matches the class
        // that chose that type.
        HomeScreenItemType type = HomeScreenItemType.values()[getItemViewType(position)];
        switch (type) {
            case PROMOTION:
                homeScreenItemViewHolder.promotionViewHolder.update(
                        (AnnouncementHomeScreenItem) homeScreenItem);
                break;

            case REWARDS:
                homeScreenItemViewHolder.rewardsViewHolder.update(
                        (RewardsHomeScreenItem) homeScreenItem);
                break;

            case TRENDING_SHOWS:
                homeScreenItemViewHolder.trendingShowsViewHolder.update(
                        (TrendingShowsHomeScreenItem) homeScreenItem);
                break;

            case BONUS_SHOWS:
                homeScreenItemViewHolder.bonusShowsViewHolder.update(
                        (BonusShowsHomeScreenItem) homeScreenItem);
                break;

            case CAROUSEL:
                homeScreenItemViewHolder.carouselViewHolder
                        .update((CarouselHomeScreenItem) homeScreenItem);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mHomeScreenItems != null ? mHomeScreenItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHomeScreenItems == null || mHomeScreenItems.isEmpty()) {
            return super.getItemViewType(position);
        }

        HomeScreenItem homeScreenItem = mHomeScreenItems.get(position);
        // Each supported item class is checked in turn, and its enum ordinal becomes the view
        // type.
        if (homeScreenItem instanceof BonusShowsHomeScreenItem) {
            return HomeScreenItemType.BONUS_SHOWS.ordinal();

        } else if (homeScreenItem instanceof CarouselHomeScreenItem) {
            return HomeScreenItemType.CAROUSEL.ordinal();

        } else if (homeScreenItem instanceof AnnouncementHomeScreenItem) {
            return HomeScreenItemType.PROMOTION.ordinal();

        } else if (homeScreenItem instanceof TrendingShowsHomeScreenItem) {
            return HomeScreenItemType.TRENDING_SHOWS.ordinal();

        } else if (homeScreenItem instanceof RewardsHomeScreenItem) {
            return HomeScreenItemType.REWARDS.ordinal();
        }

        // An unsupported item is logged and falls back to the base class's view type.
        PerkLogger.log(LOG_TAG, "Home screen item type is not supported. " +
                "Home screen item:" + homeScreenItem);
        return super.getItemViewType(position);
    }
}
