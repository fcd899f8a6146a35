/*
 * Shows a pull-to-refresh list of bonus items with carousel ads placed among them. On activity
 * creation it shows a spinner, asks BonusItemsController for the items and, in parallel, starts
 * the ad downloads through BonusItemsAdLoader, which caches ads that finish before the items
 * arrive. When items arrive, showBonusItems first lets the loader apply those cached ads, then
 * fills the adapter and schedules visibility tracking, and a delayed mRefreshRunnable may be
 * posted to repeat the refresh path. When nothing can be shown, the error view appears and the
 * loader is flagged so that ad updates are dropped until a retry clears the flag.
 */
package com.cydalor.viggle.fragments.bonusItem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cydalor.viggle.adapters.bonusItem.BonusItemsAdapter;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.fragments.ViggleFragment;
import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ErrorLoadingPageView;
import com.cydalor.viggle.R;

import java.util.List;

public class BonusItemsFragment extends ViggleFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        BonusItemsController.OnBonusItemsAvailableListener,
        ErrorLoadingPageView.OnRefreshClickListener
{
    private static final String TAG = "BonusItemsFragment";

    /**
     * Non-null only while a delayed refresh is scheduled; cancelRefreshTask removes the callback
     * and resets it to null.
     */
    private Handler mHandler;
    private SwipeRefreshLayout mBonusItemsViewSwipeRefreshContainer = null;
    private RecyclerView mBonusItemsView = null;
    private BonusItemsAdapter mBonusItemsAdapter = null;
    private ErrorLoadingPageView mErrorLoadingView = null;
    private ProgressBar mLoadingIndicator = null;
    private BonusItemsAdLoader mBonusItemsAdLoader = null;
    private BonusItemsViewTracker mBonusItemsViewTracker = null;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, not per view, so the loader and its cached ads
        // outlive a recreated view; it holds only a weak reference to this fragment.
        mBonusItemsAdLoader = new BonusItemsAdLoader(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_bonus_items, container, false);

        mBonusItemsViewSwipeRefreshContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.bonus_items_view_swipe_refresh);
        mBonusItemsViewSwipeRefreshContainer.setOnRefreshListener(this);
        mBonusItemsViewSwipeRefreshContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        mBonusItemsView = (RecyclerView) mBonusItemsViewSwipeRefreshContainer.findViewById(R.id.bonus_items_view);
        mBonusItemsView.setHasFixedSize(true);

        mBonusItemsAdapter = new BonusItemsAdapter(this);
        mBonusItemsView.setAdapter(mBonusItemsAdapter);

        // The tracker is both the scroll listener and the owner of visible-item tracking;
        // onDestroyView removes it as listener and nulls it.
        mBonusItemsViewTracker = new BonusItemsViewTracker(this, mBonusItemsView);
        mBonusItemsView.addOnScrollListener(mBonusItemsViewTracker);

        mErrorLoadingView = (ErrorLoadingPageView) rootView.findViewById(R.id.loading_error_view);
        mErrorLoadingView.setOnRefreshClickedListener(this);

        mLoadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_indicator);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // Drops any refresh still scheduled from an earlier view before the new request; this
        // initial load passes false, whereas refreshBonusItems passes true.
        cancelRefreshTask();
        BonusItemsController.INSTANCE.getBonusItems(getActivity(), false, this);
        // Ad downloads start alongside the items request; an ad that loads while the request is
        // still in progress is cached by the loader until showBonusItems calls updateAds.
        loadBonusShowPageAds();
    }

    /*
     * Attaches the ad loader as adapter callback while the fragment is resumed.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (mBonusItemsAdapter != null)
        {
            // While attached, the adapter can call playAd on the loader; onPause detaches it
            // again.
            mBonusItemsAdapter.setCallback(mBonusItemsAdLoader);
        }
        else
        {
            ViggleLog.logError(TAG, "Bonus items adapter is not valid any more on resume.");
        }

        // The tracker is null after onDestroyView, and any NullPointerException raised here is
        // swallowed so that resume still completes.
        try
        {
            // this seems like a reasonable way to help make sure that newly visible BonusItems are tracked
            mBonusItemsViewTracker.refreshCurrentVisibleBonusItems();
        }
        catch (NullPointerException e)
        {
            // ignore
        }

        try
        {
            // issue impressions for visible ads
            issueImpressionForAds();
        }
        catch (NullPointerException e)
        {
            // ignore
        }
    }

    /*
     * Detaches the ad loader from the adapter while the fragment is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBonusItemsAdapter != null)
        {
            mBonusItemsAdapter.setCallback(null);
        }
        else
        {
            ViggleLog.logError(TAG, "Bonus items adapter is not valid any more on pause.");
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // When isFragmentVisibleInActivity reports true, all teardown below is skipped and the
        // views, listeners and pending requests stay in place.
        if (this.isFragmentVisibleInActivity())
        {
            return;
        }

        mBonusItemsAdapter.onDestroy();
        cancelRefreshTask();
        mBonusItemsView.removeOnScrollListener(mBonusItemsViewTracker);
        // Cancels the four carousel slot downloads and drops any ads cached before the items
        // response.
        mBonusItemsAdLoader.resetAds();
        BonusItemsController.INSTANCE.cancelBonusItemsRequest();
        ShowsController.INSTANCE.cancelSetReminderRequests(ShowsController.ActionSource.BONUS_ITEM);
        // With these references null, the null checks in refreshItem, refreshItems,
        // hideLoadingIndicator and setSwipeRefreshEnabled turn late callbacks into no-ops.
        mBonusItemsViewSwipeRefreshContainer = null;
        mBonusItemsView = null;
        mBonusItemsAdapter = null;

        mLoadingIndicator = null;
        mBonusItemsViewTracker = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Resets the ads again here because onDestroyView can return early without doing so.
        mBonusItemsAdLoader.resetAds();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // 2048 is the request code the loader's playAd passes to playDownloadedAd, so the ad
            // activity's result is handed back to AdController.
            case 2048:
                AdController.INSTANCE.onActivityResult(getActivity(), resultCode, data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /*
     * Implementation of BonusItemsController.OnBonusItemsAvailableListener
     * MUST be run on UI thread since this method calls View.postDelayed (through showBonusItems() method)
     */
    @Override
    public void onBonusItemsAvailable(List<BonusItem> items, boolean areCachedResults)
    {
        hideLoadingIndicator();

        // Whenever the items are null or empty or the adapter is gone, the inner test also holds,
        // so the adapter (if any) is cleared and the generic error is shown; for example, an empty
        // response while the adapter holds five items clears them.
        if (items == null || items.isEmpty() || mBonusItemsAdapter == null)
        {
            if (mBonusItemsAdapter == null || mBonusItemsAdapter.getItemCount() == 0 || (items == null || items.isEmpty()))
            {
                if (mBonusItemsAdapter != null) mBonusItemsAdapter.setBonusItems(null);
                showErrorView(BonusItemsController.ErrorType.ERROR_GENERIC);
            }
        }
        else
        {
            showBonusItems(items);

            // Long.MAX_VALUE means the controller set no refresh time, so no automatic refresh is
            // scheduled.
            long refreshAfterMillis = BonusItemsController.INSTANCE.getBonusItemsRefreshTimeMillis();
            if (refreshAfterMillis == Long.MAX_VALUE)
            {
                ViggleLog.d(TAG, "refreshAfterMillis was not set! Returning...");
                return;
            }

            ViggleLog.d(TAG, "refreshAfterMillis set to: " + refreshAfterMillis + " areCachedResults: " + areCachedResults);

            // The Handler binds to the calling thread's looper, which is one reason this callback
            // has to run on the UI thread; with 60000 returned, mRefreshRunnable runs one minute
            // later.
            mHandler = new Handler();
            mHandler.postDelayed(mRefreshRunnable, refreshAfterMillis);
        }
    }

    /*
     * Implementation of BonusItemsController.OnBonusItemsAvailableListener
     */
    @Override
    public void onBonusItemsFetchError(BonusItemsController.ErrorType type)
    {
        hideLoadingIndicator();

        // we don't show the error view if there are still some items in the adapter...
        if (mBonusItemsAdapter == null || mBonusItemsAdapter.getItemCount() == 0)
        {
            showErrorView(type);
        }
    }

    /*
     * Implementation of ErrorLoadingPageView.OnRefreshClickListener
     */
    @Override
    public void onRefreshClicked()
    {
        refreshBonusItems();
    }

    /*
     * Implementation of SwipeRefreshLayout.OnRefreshListener
     */
    @Override
    public void onRefresh()
    {
        refreshBonusItems();
    }

    /**
     * Synchronized on the fragment, so calls from onAdLoaded and onResume never run the tracker's
     * impression logic at the same time.
     */
    synchronized void issueImpressionForAds()
    {
        if (mBonusItemsViewTracker != null)
            mBonusItemsViewTracker.issueImpressionForAds();
    }

    void refreshItem(int itemPosition)
    {
        if (mBonusItemsAdapter != null)
        {
            // The position comes from BonusItemsController.findBonusItemPosition, and only that
            // row is rebound.
            mBonusItemsAdapter.notifyItemChanged(itemPosition);
        }
    }

    void refreshItems(int firstIndex, int lastIndex)
    {
        if (mBonusItemsAdapter == null) return;

        mBonusItemsAdapter.refreshCurrentView(firstIndex, lastIndex);
    }

    /**
     * Explicitly dis-/enable pull-to-refresh on this fragment.
     *
     * @param enabled true/false, if pull-to-refresh should be enabled/disabled.
     */
    void setSwipeRefreshEnabled(boolean enabled)
    {
        // The container is null after onDestroyView, in which case the call does nothing.
        if (mBonusItemsViewSwipeRefreshContainer != null)
        {
            mBonusItemsViewSwipeRefreshContainer.setEnabled(enabled);
        }
    }

    /*
     * Cancels the pending refresh of the page
     */
    private void cancelRefreshTask()
    {
        if (mHandler != null)
        {
            // Nulling the handler makes a second cancel a no-op; onBonusItemsAvailable creates a
            // fresh one when it schedules again.
            mHandler.removeCallbacks(mRefreshRunnable);
            mHandler = null;
            ViggleLog.d(TAG, "Refresh task cancelled!");
        }
    }

    @Override
    protected int getActivityTitleRes()
    {
        return R.string.bonus_shows_title;
    }


    /**
     * Common logic for hiding the loading indicator
     */
    private void hideLoadingIndicator()
    {
        if (mLoadingIndicator != null)
        {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        if (mBonusItemsViewSwipeRefreshContainer != null)
        {
            // Also stops the swipe spinner, since both success and error paths end the refresh
            // gesture here.
            mBonusItemsViewSwipeRefreshContainer.setRefreshing(false);
        }
    }

    private void loadBonusShowPageAds()
    {
        final FragmentActivity activity = getActivity();
        // Without an activity no ad downloads start, so the loader has nothing to cache for this
        // load.
        if (activity == null)
        {
            ViggleLog.logError(TAG, "Fragment does not have valid Ad activity that's why cannot fetch the Ad for bonus shows page.");
            return;
        }
        mBonusItemsAdLoader.downloadAds(activity);
    }

    private void refreshBonusItems()
    {
        if (mErrorLoadingView != null)
        {
            mErrorLoadingView.setVisibility(View.GONE);
            // Clearing the flag lets the loader apply newly loaded ads again; it is only cleared
            // when the error view exists.
            mBonusItemsAdLoader.setHasErrorLoadingBonusItems(false);
        }

        if (mLoadingIndicator != null)
        {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }

        // Unlike resetAds, cancelDownloads keeps the ads already cached in the loader;
        // loadBonusShowPageAds then starts all four slots again.
        mBonusItemsAdLoader.cancelDownloads();
        cancelRefreshTask();
        BonusItemsController.INSTANCE.getBonusItems(getActivity(), true, this);
        loadBonusShowPageAds();
    }

    /*
     * A runnable which is used to refresh the Bonus Shows screen
     * after the refresh time given by BonusItemsController
     */
    private Runnable mRefreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // When the fragment is not visible the runnable just ends, and no further refresh is
            // scheduled until items next arrive.
            final boolean visible = isVisible();
            ViggleLog.d(TAG, "mRefreshRunnable: Fragment visible: " + visible);
            if (visible)
            {
                if (mBonusItemsAdapter != null)
                {
                    // Rebinds every row at once before the new request starts.
                    mBonusItemsAdapter.notifyDataSetChanged();
                }
                refreshBonusItems();
            }
        }
    };

    /*
     * Shows bonus items - called only from BonusItemsController.OnBonusItemsAvailableListener.
     * Applies the ads loaded meanwhile and starts tracking the visible bonus items.
     */
    private void showBonusItems(final List<BonusItem> items)
    {
        // Must come before setBonusItems: the request has finished by now, so updateAd can find
        // each cached ad's position and set it on the controller's BonusItem before the adapter is
        // filled.
        mBonusItemsAdLoader.updateAds();
        mBonusItemsAdapter.setBonusItems(items);
        // Tracking of visible items runs one second later on the view's queue, and is skipped if
        // onDestroyView has cleared the tracker by then.
        mBonusItemsView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (mBonusItemsViewTracker != null)
                    mBonusItemsViewTracker.trackBonusItemsVisible();
            }
        }, 1000);
        if (mBonusItemsViewTracker != null)
        {
            // Clears the tracked cards right away, before the delayed tracking pass runs.
            mBonusItemsViewTracker.resetTrackedCards();
        }
    }

    /*
     * Show the error loading view with specific text - based on error type
     */
    private void showErrorView(BonusItemsController.ErrorType type)
    {
        // Drops cached ads even when the error view is gone, so stale ads are never applied after
        // a failed load.
        mBonusItemsAdLoader.resetAds();
        if (mErrorLoadingView == null) return;

        switch (type)
        {
            case ERROR_NO_INTERNET:
                mErrorLoadingView.setDescription(R.string.bonus_shows_error_no_internet);
                mErrorLoadingView.setActionDescription(R.string.bonus_shows_retry_no_internet);
                break;
            case ERROR_HTTP:
                mErrorLoadingView.setDescription(R.string.bonus_shows_error_http);
                mErrorLoadingView.setActionDescription(R.string.bonus_shows_retry_http);
                break;
            case ERROR_GENERIC:
                mErrorLoadingView.setDescription(R.string.bonus_shows_error_generic);
                mErrorLoadingView.setActionDescription(R.string.bonus_shows_retry_generic);
                break;
        }

        mErrorLoadingView.setVisibility(View.VISIBLE);
        // While this flag is set, updateAd ignores every loaded or failed ad until
        // refreshBonusItems clears it.
        mBonusItemsAdLoader.setHasErrorLoadingBonusItems(true);
    }
}
