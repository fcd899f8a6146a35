/*
 * Collects the results of six home screen requests into one ordered list and hands it to
 * HomeScreenController once every request has reported. Each request owns one bit: 1 carousel, 2
 * "What's New", 4 trending, 8 bonus, 16 hero announcement, 32 rewards. Each result method sets its
 * bit in the status mask. If its result has data, it also sets the bit in the available mask and
 * inserts its item at the index getPosition derives from lower available bits. This keeps the list
 * order fixed whatever order the answers arrive in. Trending shows and "What's New" share one
 * item.
 */
package com.cydalor.viggle.controller.home;

import com.cydalor.viggle.model.perk.announcement.Announcement;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.carousel.CarouselItem;
import com.cydalor.viggle.model.perk.rewards.RewardCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class is used to build the result from various APIs and notify {@link HomeScreenController} by calling its callback.
 *
 */
class ResultBuilder {

    /**
     * Has a bit set for each request that has answered, with or without data, and 63 means all six
     * have.
     */
    private int mResultsAvailableStatus = 0;

    /**
     * Has a bit set only for requests that produced an item, and getPosition reads it to place new
     * items.
     */
    private int mAvailableResults = 0;

    /**
     * Held while one callback updates both masks and the list, so each position is computed from
     * masks that match the list contents.
     */
    private final Lock mResultsAvailableStatusLock = new ReentrantLock();

    /** A later cancel or clearData in the controller makes it drop this result. */
    private final int mRequestGeneration = HomeScreenController.INSTANCE.mRequestGeneration;

    /**
     * Holds at most five items, because trending shows and "What's New" share one.
     */
    private final List<HomeScreenItem> mHomeScreenItems = new ArrayList<HomeScreenItem>(5);

    void onBonusShowsAPIResultAvailable(final List<BonusItem> bonusItems) {
        mResultsAvailableStatusLock.lock();
        mResultsAvailableStatus = mResultsAvailableStatus | 8;
        if (bonusItems != null && !bonusItems.isEmpty()) {
            mAvailableResults = mAvailableResults | 8;
            final int position = getPosition(8);
            mHomeScreenItems.add(position, new BonusShowsHomeScreenItem(bonusItems));
        }
        mResultsAvailableStatusLock.unlock();
        // Runs after unlocking and hands the list over only once the status mask is complete.
        onResultReceived();
    }

    void onCarouselAPIResultAvailable(final List<CarouselItem> carouselItems) {
        mResultsAvailableStatusLock.lock();
        mResultsAvailableStatus = mResultsAvailableStatus | 1;
        if (carouselItems != null && !carouselItems.isEmpty()) {
            mAvailableResults = mAvailableResults | 1;
            final int position = getPosition(1);
            mHomeScreenItems.add(position, new CarouselHomeScreenItem(carouselItems));
        }
        mResultsAvailableStatusLock.unlock();
        onResultReceived();
    }

    void onHeroOptionalAnnouncementAPIResultAvailable(final Announcement announcement) {
        mResultsAvailableStatusLock.lock();
        mResultsAvailableStatus = mResultsAvailableStatus | 0x10;
        if (announcement != null) {
            mAvailableResults = mAvailableResults | 0x10;
            final int position = getPosition(16);
            mHomeScreenItems.add(position, new AnnouncementHomeScreenItem(announcement));
        }
        mResultsAvailableStatusLock.unlock();
        onResultReceived();
    }

    void onRewardsAPIResultAvailable(final List<RewardCategory> rewardCategories) {
        mResultsAvailableStatusLock.lock();
        mResultsAvailableStatus = mResultsAvailableStatus | 0x20;
        if (rewardCategories != null && !rewardCategories.isEmpty()) {
            mAvailableResults = mAvailableResults | 0x20;
            final int position = getPosition(32);
            mHomeScreenItems.add(position, new RewardsHomeScreenItem(rewardCategories));
        }
        mResultsAvailableStatusLock.unlock();
        onResultReceived();
    }

    void onTrendingShowsAPIResultAvailable(final List<TrendingShowsHomeScreenItem.TrendingShow> trendingShowsHomeScreenItems) {
        mResultsAvailableStatusLock.lock();
        mResultsAvailableStatus = mResultsAvailableStatus | 4;
        if (trendingShowsHomeScreenItems != null && !trendingShowsHomeScreenItems.isEmpty()) {
            mAvailableResults = mAvailableResults | 4;
            // Passed false, so trending shows are appended after a "What's New" entry that may
            // already be there.
            addTrendingShows(trendingShowsHomeScreenItems, false);
        }
        mResultsAvailableStatusLock.unlock();
        onResultReceived();
    }

    void onWhatsNewAnnouncementAPIResultAvailable(final TrendingShowsHomeScreenItem.TrendingShow announcement) {
        mResultsAvailableStatusLock.lock();
        mResultsAvailableStatus = mResultsAvailableStatus | 2;
        if (announcement != null) {
            mAvailableResults = mAvailableResults | 2;
            final List<TrendingShowsHomeScreenItem.TrendingShow> whatsNewAnnouncement = new ArrayList<TrendingShowsHomeScreenItem.TrendingShow>(1);
            whatsNewAnnouncement.add(announcement);
            // Passed true, so the announcement lands at index 0 of the shared trending list, ahead
            // of trending shows whether they arrive before or after it.
            addTrendingShows(whatsNewAnnouncement, true);
        }
        mResultsAvailableStatusLock.unlock();
        onResultReceived();
    }

    /**
     * Reuses the one trending item if it exists. Otherwise it creates the item at getPosition(2),
     * which is index 1 if a carousel item is present and 0 if not. A created item keeps the given
     * list, so a later trending result is added straight into it.
     */
    private void addTrendingShows(final List<TrendingShowsHomeScreenItem.TrendingShow> trendingShows, final boolean addItemsAtBeginning) {
        TrendingShowsHomeScreenItem trendingShowsHomeScreenItem = null;
        for (final HomeScreenItem homeScreenItem : mHomeScreenItems) {
            if (homeScreenItem instanceof TrendingShowsHomeScreenItem) {
                trendingShowsHomeScreenItem = (TrendingShowsHomeScreenItem) homeScreenItem;
                break;
            }
        }

        if (trendingShowsHomeScreenItem == null) {
            final int position = getPosition(2);
            mHomeScreenItems.add(position, new TrendingShowsHomeScreenItem(trendingShows));
        } else {
            if (addItemsAtBeginning) {
                trendingShowsHomeScreenItem.trendingShows.add(0, trendingShows.get(0));
            } else {
                trendingShowsHomeScreenItem.trendingShows.addAll(trendingShows);
            }
        }
    }

    /**
     * If all the data form services have arrived then new data set {@link #mHomeScreenItems} is set in {@link HomeScreenController}.
     */
    private void onResultReceived() {
        // 63 means all six bits are set. Until then, each call returns without effect.
        if (mResultsAvailableStatus != 63) {
            return;
        }
        HomeScreenController.INSTANCE.onHomeScreenItemsAvailable(mHomeScreenItems, mRequestGeneration);
    }

    /**
     * Counts the available results with lower bits than the given one; trending shows and
     * the "What's New" announcement share one item, so the bit below trending is skipped.
     */
    private int getPosition(int binaryValue) {
        // Example for rewards (32) with carousel, "What's New", trending and bonus available: 16
        // is absent, 8 counts, 4 counts and skips 2, and 1 counts. That gives index 3, after
        // carousel, trending and bonus.
        int position = 0;
        // The argument must be a single bit. For 1 the loop does not run and 0 is returned, as
        // nothing ranks before the carousel.
        while (binaryValue != 0x01) {
            binaryValue = binaryValue >> 1;
            if ((mAvailableResults & binaryValue) == binaryValue) {
                position++;
                if (binaryValue == 4) {
                    binaryValue = binaryValue >> 1;
                }
            }
        }

        return position;
    }
}
