package com.cydalor.viggle.controller.home;

import android.content.Context;

import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.request.perk.common.PerkAPIRequestController;
import com.cydalor.viggle.request.perk.rewards.RewardsAPIRequestController;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Controller class which is responsible for
 * 1. Getting updates about the items which should show up on the home screen.
 * 2. Listing down the updates to the registered callback interface, so that view can be updated
 *    accordingly.
 */
public class HomeScreenController {

    /**
     * Singleton; the constructor is private.
     */
    public static final HomeScreenController INSTANCE = new HomeScreenController();
    /** Object holding current form of items showing up on the home screen. */
    private List<HomeScreenItem> mCurrentHomeScreenItems = null;

    /** Listener to be notified when home screen items are available. */
    private PerkWeakReference<OnHomeScreenItemsAvailableListener> mOnHomeScreenItemsAvailableListenerRef = null;

    /** Flag tracking- whether a request to get items on home screen is already in progress or not. */
    private boolean mIsHomeScreenItemsRequestInProgress = false;

    /**
     * Guards the in-progress flag; clearData and cancelHomeScreenItemsRequest also reset other
     * fields under the write lock.
     */
    private final ReadWriteLock mIsHomeScreenItemsRequestInProgressAccessLock = new ReentrantReadWriteLock();

    /**
     * Next possible refresh time for updating home screen items. If this field holds a null value,
     * it means, home screen items need to be refreshed.
     */
    private Calendar mNextRefreshTime = null;

    /**
     * Raised by cancelHomeScreenItemsRequest and clearData, so results of requests started before
     * are dropped.
     */
    /* package */ int mRequestGeneration = 0;

    private HomeScreenController() {
    }

    /**
     * Cancel any ongoing home screen items request.
     */
    public void cancelHomeScreenItemsRequest() {
        mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().lock();
        clearHomeScreenItemsAvailableListener();
        mIsHomeScreenItemsRequestInProgress = false;
        mRequestGeneration++;
        mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().unlock();
    }

    /**
     * Clear all the data held by the controller.
     */
    public void clearData() {
        mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().lock();
        clearHomeScreenItemsAvailableListener();
        mCurrentHomeScreenItems = null;
        mIsHomeScreenItemsRequestInProgress = false;
        mNextRefreshTime = null;
        mRequestGeneration++;
        mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().unlock();
    }

    /**
     * Get latest home screen items.
     */
    public void getHomeScreenItems(Context context, boolean forceReload, OnHomeScreenItemsAvailableListener listener) {

        // A cache hit answers synchronously with fromCache true and starts no request.
        if (!shouldUpdateHomeScreenItems(forceReload)) {
            listener.onHomeScreenItemsAvailable(mCurrentHomeScreenItems, true /* fromCache */);
            return;
        }

        // Only the latest listener is kept; an earlier caller waiting on an in-flight request is
        // replaced and never notified.
        clearHomeScreenItemsAvailableListener();
        mOnHomeScreenItemsAvailableListenerRef = new PerkWeakReference<>(listener);

        mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().lock();
        boolean requestInProgress = mIsHomeScreenItemsRequestInProgress;
        mIsHomeScreenItemsRequestInProgress = true;
        mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().unlock();

        // If a request is already running, the new listener is simply attached to it and receives
        // its result.
        if (requestInProgress) {
            return;
        }

        // One ResultBuilder is shared by all six request listeners, and each one reports null on
        // failure, so every request produces a callback.
        ResultBuilder resultBuilder = new ResultBuilder();

        PerkAPIRequestController.INSTANCE.getCarousel(context, "Viggle Android Hero",
                new OnCarouselAPIRequestFinishedListener(resultBuilder));

        PerkAPIRequestController.INSTANCE.getAnnouncement(
                context, "WhatsNew", new OnWhatsNewAnnouncementRequestFinishedListener(resultBuilder));

        ViggleAPIRequestController.INSTANCE.getTrendingShows(
                context, new OnTrendingAPIRequestFinishedListener(resultBuilder));

        BonusItemsController.INSTANCE.getBonusItems(
                context, forceReload, new OnBonusItemsAPIRequestFinishedListener(resultBuilder));

        PerkAPIRequestController.INSTANCE.getAnnouncement(context, "Hero_Optional",
                new OnHeroOptionalAnnouncementRequestFinishedListener(resultBuilder));

        final PerkUser perkUser = PerkUserController.INSTANCE.getPerkUser(context);
        long availablePerks = perkUser == null ? 0 : perkUser.getAvailablePerkPoints();
        // A user below 350 available points, or no user (counted as 0), gets featured rewards;
        // otherwise the request asks for rewards purchasable with those points.
        if (availablePerks < 350L) {
            RewardsAPIRequestController.INSTANCE.getFeaturedRewards(context, true,
                    5L, 0L, new OnRewardsAPIRequestFinishedListener(resultBuilder));
        } else {
            RewardsAPIRequestController.INSTANCE.getPurchasableRewards(context, availablePerks,
                    true, 5L, 0L, new OnRewardsAPIRequestFinishedListener(resultBuilder));
        }
    }

    /* package */ void onHomeScreenItemsAvailable(List<HomeScreenItem> homeScreenItems, int requestGeneration) {
        // Delivers the result at most once, with fromCache false, then drops the listener so a
        // later result cannot reach it again.
        mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().lock();
        if (requestGeneration != mRequestGeneration) {
            mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().unlock();
            return;
        }
        mCurrentHomeScreenItems = homeScreenItems;
        mIsHomeScreenItemsRequestInProgress = false;
        if (mOnHomeScreenItemsAvailableListenerRef != null) {
            OnHomeScreenItemsAvailableListener listener = mOnHomeScreenItemsAvailableListenerRef.get();
            if (listener != null) {
                listener.onHomeScreenItemsAvailable(homeScreenItems, false /* fromCache */);
            }

            clearHomeScreenItemsAvailableListener();
        }

        // Calculate time when home screen should allow the request to get the refreshed items
        mNextRefreshTime = getNextTimeSlotForRefresh();
        mIsHomeScreenItemsRequestInProgressAccessLock.writeLock().unlock();
    }

    private void clearHomeScreenItemsAvailableListener() {
        if (mOnHomeScreenItemsAvailableListenerRef != null) {
            mOnHomeScreenItemsAvailableListenerRef.clear();
            mOnHomeScreenItemsAvailableListenerRef = null;
        }
    }

    /**
     * Compute time when home screen should allow the request to get the refreshed items.
     */
    private Calendar getNextTimeSlotForRefresh() {
        // For example, results arriving at 10:00 allow no unforced refresh until after 10:30.
        Calendar nextTimeSlotCalendar = Calendar.getInstance(Locale.getDefault());
        nextTimeSlotCalendar.add(Calendar.MINUTE, 30 /* minutes */);
        return nextTimeSlotCalendar;
    }

    /**
     * Returns a {@code boolean} representing if home screen items list should be updated with
     * the next server call.
     */
    private boolean shouldUpdateHomeScreenItems(boolean forceReload) {
        if (forceReload) {
            return true;
        }

        // A null or empty list always counts as stale, so an empty home screen is re-requested on
        // every call.
        if (mCurrentHomeScreenItems == null || mCurrentHomeScreenItems.isEmpty()) {
            return true;
        }

        if (mNextRefreshTime == null) {
            return true;
        }

        // Compare the current time with next time slot
        Calendar currentTimeCalendar = Calendar.getInstance(Locale.getDefault());
        // before() allows a refresh only once the 30-minute slot has strictly passed.
        return mNextRefreshTime.before(currentTimeCalendar);
    }
}
