package com.cydalor.viggle.adapters.home;

// The ordinal for this enum will be the view type
enum HomeScreenItemType {
    /**
     * Reordering these constants changes the view type numbers that HomeScreenItemsAdapter uses.
     */
    BONUS_SHOWS,
    CAROUSEL,
    PROMOTION,
    REWARDS,
    TRENDING_SHOWS
}
