/*
 * Watches a RecyclerView's scrolling to switch the owning fragment's swipe-to-refresh on or off,
 * move visible downloaded ads to the viewed state, and send one analytics event per list position
 * once its card is mostly on screen. The constructor installs the tracker's own
 * LinearLayoutManager, and every position and view lookup goes through it, while item data comes
 * from BonusItemsController by the same adapter position. Ad and card checks run when scrolling
 * settles to idle, each inside a synchronized(this) block, and share a reused Rect and a set of
 * already-reported positions that resetTrackedCards empties. The fragment is read through a
 * reference whose get() is checked for null before each use.
 */
package com.cydalor.viggle.fragments.bonusItem;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdModel;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class BonusItemsViewTracker extends RecyclerView.OnScrollListener {
    private static final String LOG_TAG = BonusItemsViewTracker.class.getSimpleName();
    private final LinearLayoutManager mLayoutManager;
    /**
     * get() can yield null, so each method that needs the fragment logs and returns early in that
     * case.
     */
    private final ViggleWeakReference<BonusItemsFragment> mBonusItemsFragmentRef;
    /**
     * Scratch rectangle reused by canTrackView, created on first use.
     */
    private Rect mTempRect = null;
    /**
     * Reused for every analytics event and cleared before each one, so no keys carry over between
     * events.
     */
    private Map<String, String> mTrackingMap = null;
    /**
     * Adapter positions already reported, not item identities; null means none yet, and a position
     * stays reported until resetTrackedCards runs.
     */
    private Set<Integer> mTrackedCards = null;

    BonusItemsViewTracker(final BonusItemsFragment fragment, final RecyclerView view) {
        mBonusItemsFragmentRef = new ViggleWeakReference<>(fragment);
        // Replaces any layout manager already set on the view; the visibility queries below only
        // match what is on screen because this instance is the one attached.
        mLayoutManager = new LinearLayoutManager(view.getContext());
        view.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Once scrolling stops, issue impression pixels for the ads and track the visible items.
            issueImpressionForAds();
            trackBonusItemsVisible();
        }
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        final BonusItemsFragment fragment = mBonusItemsFragmentRef.get();
        if (fragment == null) {
            ViggleLog.logError(LOG_TAG, "Bonus item fragment is not valid any more that's why cannot play the ad");
            return;
        }

        // Swipe-to-refresh is on only while item 0 is fully shown, i.e. the list is at its top;
        // when no item is fully visible the call returns NO_POSITION (-1), which also disables it.
        if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            fragment.setSwipeRefreshEnabled(true);
        } else {
            fragment.setSwipeRefreshEnabled(false);
        }
    }

    /**
     * Walks the visible range inclusively and moves each ad item whose ad container is at least
     * 70% visible from AD_DOWNLOADED to AD_VIEWED; ads in any other state are left alone.
     */
    void issueImpressionForAds() {
        synchronized (this) {
            final BonusItemsFragment fragment = mBonusItemsFragmentRef.get();
            if (fragment == null) {
                ViggleLog.logError(LOG_TAG, "Bonus item fragment is not valid any more that's why cannot issue impression pixel for the ad");
                return;
            }

            final int firstPos = mLayoutManager.findFirstVisibleItemPosition();
            final int lastPos = mLayoutManager.findLastVisibleItemPosition();
            // RecyclerView.NO_POSITION means nothing is laid out yet.
            if (firstPos == RecyclerView.NO_POSITION || lastPos == RecyclerView.NO_POSITION) {
                return;
            }

            for (int i = firstPos; i <= lastPos; i++) {
                final BonusItem item = BonusItemsController.INSTANCE.getBonusItem(i);
                // Cheap type and null checks run first, so the view geometry is measured only for
                // ad items.
                if (item != null && BonusItem.Type.AD == item.getItemType() && shouldFireImpressionPixelForBonusItemAd(i)) {
                    final AdModel adModel = item.getAd();
                    final AdUnit adUnit = item.getAdUnit();

                    if (adUnit != null && adModel != null && AdModel.AdState.AD_DOWNLOADED.state == adModel.getCurrentAdState().state) {
                        //if we are here, it means the ad was downloaded. Hence we can fire the viewed event here for it.
                        AdController.INSTANCE.updateAdState(fragment.getActivity(), adUnit, adModel, AdModel.AdState.AD_VIEWED);
                    }
                }
            }
        }
    }

    /**
     * Asks the fragment to redraw only the positions now on screen, inclusive at both ends;
     * nothing happens while the fragment is gone, hidden, or the list has no laid-out items.
     */
    void refreshCurrentVisibleBonusItems() {
        final BonusItemsFragment fragment = mBonusItemsFragmentRef.get();
        if (fragment == null) {
            ViggleLog.logError(LOG_TAG, "Bonus item fragment is not valid any more that's why cannot play the ad");
            return;
        }

        if (!fragment.isVisible()) {
            return;
        }

        //check what items are visible on the screen and refresh only those
        final int firstPos = mLayoutManager.findFirstVisibleItemPosition();
        final int lastPos = mLayoutManager.findLastVisibleItemPosition();
        if (firstPos == RecyclerView.NO_POSITION || lastPos == RecyclerView.NO_POSITION) {
            return;
        }

        fragment.refreshItems(firstPos, lastPos);
    }

    /**
     * Afterwards every position counts as unreported, so the next idle scroll sends the shown
     * event again for cards still on screen.
     */
    void resetTrackedCards() {
        if (mTrackedCards != null) {
            mTrackedCards.clear();
        }
        mTrackedCards = null;
    }

    void trackBonusItemsVisible() {
        synchronized (this) {
            // get first and last position of visible bonus items
            int firstPos = mLayoutManager.findFirstVisibleItemPosition();
            int lastPos = mLayoutManager.findLastVisibleItemPosition();
            // If items not found return
            if (firstPos == RecyclerView.NO_POSITION || lastPos == RecyclerView.NO_POSITION) {
                return;
            }

            View view;
            for (int i = firstPos; i <= lastPos; i++) {
                view = mLayoutManager.findViewByPosition(i);
                // A null view from findViewByPosition is rejected inside canTrackView.
                if (shouldTrackBonusItem(view, i)) {
                    final BonusItem item = BonusItemsController.INSTANCE.getBonusItem(i);
                    if (item != null) {
                        trackVisibleBonusItem(view, item, i);
                    }
                }
            }
        }
    }

    /**
     * Compares the on-screen part of the view's height with its full height; e.g. a 400 px card
     * with 300 px visible gives 0.75, which passes the 0.7 ad threshold but fails the 0.8 card
     * threshold.
     */
    private boolean canTrackView(final View view, final float visibleHeightRatio) {
        if (view == null) {
            return false;
        }
        if (mTempRect == null) {
            mTempRect = new Rect();
        }

        // Cleared first because the rectangle is reused and a false return from
        // getGlobalVisibleRect must not leave old bounds behind.
        mTempRect.setEmpty();
        if (!view.getGlobalVisibleRect(mTempRect) || mTempRect.isEmpty()) {
            return false;
        }

        //check whether enough of the view's height is visible on the screen
        float visibleHeightRatioTemp = (float) mTempRect.height() / (float) view.getHeight();
        return visibleHeightRatioTemp >= visibleHeightRatio;
    }

    private boolean shouldFireImpressionPixelForBonusItemAd(int position) {
        View view = mLayoutManager.findViewByPosition(position);
        if (view == null) {
            return false;
        }

        // The ratio is measured on the inner ad container, not the whole card; a card without that
        // id yields null and so never qualifies.
        final View adLayoutContainerView = view.findViewById(R.id.adLayoutContainer);
        return canTrackView(adLayoutContainerView, 0.7f);
    }

    private boolean shouldTrackBonusItem(final View view, final int position) {
        // The already-reported check comes first, so reported positions skip the geometry work.
        return (mTrackedCards == null || !mTrackedCards.contains(position)) && canTrackView(view, 0.8f);
    }

    /**
     * Sends EVENT_BONUS_ITEM_SHOWN with the position and the item type's enum name, then records
     * the position so it is not sent again.
     */
    private void trackVisibleBonusItem(View view, BonusItem item, final int position) {
        if (mTrackingMap == null) {
            mTrackingMap = new HashMap<>();
        }
        mTrackingMap.clear();

        mTrackingMap.put("list_position", Integer.toString(position));
        mTrackingMap.put("screen_type", item.getItemType().name());

        // Sending tracking info
        final Context context = view.getContext();
        AnalyticsManager.getInstance(context).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_BONUS_ITEM_SHOWN, mTrackingMap, context);

        if (mTrackedCards == null) {
            mTrackedCards = new HashSet<>();
        }
        mTrackedCards.add(position);
    }
}
