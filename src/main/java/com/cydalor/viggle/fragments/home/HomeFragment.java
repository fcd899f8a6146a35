/*
 * Shows home-screen items in a swipe-to-refresh list, with a progress bar while loading and an
 * error view when nothing can be shown. onActivityCreated requests items from HomeScreenController
 * with this fragment as the callback; onHomeScreenItemsAvailable fills the adapter and, when
 * BonusItemsController supplies a delay, posts mRefreshRunnable to reload later. Pull-to-refresh,
 * the error view's refresh button and the timed task all go through refreshHomeScreenItems, which
 * cancels any pending timed refresh before sending a new request. onDestroyView drops the view
 * fields unless the fragment is still visible in its activity, which is why the callbacks check
 * each view for null.
 */
package com.cydalor.viggle.fragments.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.home.HomeScreenItemsAdapter;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.controller.home.HomeScreenController;
import com.cydalor.viggle.controller.home.HomeScreenItem;
import com.cydalor.viggle.controller.home.OnHomeScreenItemsAvailableListener;
import com.cydalor.viggle.fragments.ViggleFragment;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ErrorLoadingPageView;

import java.util.List;

public class HomeFragment extends ViggleFragment implements SwipeRefreshLayout.OnRefreshListener,
        OnHomeScreenItemsAvailableListener, ErrorLoadingPageView.OnRefreshClickListener {
    private static final String TAG = HomeFragment.class.getSimpleName();
    private SwipeRefreshLayout mHomeScreenItemsViewSwipeRefreshContainer = null;
    private RecyclerView mHomeScreenItemsView = null;
    private HomeScreenItemsAdapter mHomeScreenItemsAdapter = null;
    private ErrorLoadingPageView mErrorLoadingView = null;
    private ProgressBar mLoadingIndicator = null;
    private Handler mHandler;
    /**
     * Timed reload: runs only while the fragment is visible, and then shows the progress bar; a
     * skipped run is not rescheduled, so the next timer is set only when items arrive again.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            final boolean visible = isVisible();
            ViggleLog.d(TAG, "mRefreshRunnable: Fragment visible: " + visible);

            if (visible) {
                refreshHomeScreenItems(true);
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View homeFragmentView = inflater.inflate(R.layout.home_fragment, container, false);
        mHomeScreenItemsViewSwipeRefreshContainer = (SwipeRefreshLayout) homeFragmentView.findViewById(R.id.itemsViewSwipeRefreshContainer);
        mHomeScreenItemsViewSwipeRefreshContainer.setOnRefreshListener(this);
        mHomeScreenItemsViewSwipeRefreshContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mHomeScreenItemsView = (RecyclerView) homeFragmentView.findViewById(R.id.itemsView);
        // Lets the RecyclerView skip re-measuring itself when adapter contents change.
        mHomeScreenItemsView.setHasFixedSize(true);
        mHomeScreenItemsAdapter = new HomeScreenItemsAdapter(this);
        mHomeScreenItemsView.setAdapter(mHomeScreenItemsAdapter);
        mHomeScreenItemsView.setLayoutManager(new LinearLayoutManager(mHomeScreenItemsView.getContext(), LinearLayoutManager.VERTICAL, false));
        mErrorLoadingView = (ErrorLoadingPageView) homeFragmentView.findViewById(R.id.errorLoadingIndicatorView);
        mErrorLoadingView.setOnRefreshClickedListener(this);
        mLoadingIndicator = (ProgressBar) homeFragmentView.findViewById(R.id.loading_indicator);
        return homeFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // Drops any timed refresh still pending before the first request of this view.
        cancelRefreshTask();
        // The first load passes false here, while every refresh path passes true.
        HomeScreenController.INSTANCE.getHomeScreenItems(getActivity(), false, this);
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.activityTitle_home;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // While the fragment is still visible in its activity, the pending request, the timed
        // refresh and all view fields are kept.
        if (isFragmentVisibleInActivity()) {
            return;
        }
        HomeScreenController.INSTANCE.cancelHomeScreenItemsRequest();
        cancelRefreshTask();

        mHomeScreenItemsViewSwipeRefreshContainer = null;
        mHomeScreenItemsView = null;
        mHomeScreenItemsAdapter = null;
        mLoadingIndicator = null;
        mErrorLoadingView = null;
    }

    @Override
    public void onHomeScreenItemsAvailable(final List<HomeScreenItem> homeScreenItems, boolean areCachedResults) {
        // Runs for both outcomes, also stopping the pull-to-refresh spinner.
        hideLoadingIndicator();

        if (homeScreenItems != null && !homeScreenItems.isEmpty()) {
            if (mHomeScreenItemsAdapter != null) {
                mHomeScreenItemsAdapter.update(homeScreenItems);
            }

            long refreshAfterMillis = BonusItemsController.INSTANCE.getBonusItemsRefreshTimeMillis();
            // Long.MAX_VALUE means no refresh time is set, so no reload is scheduled.
            if (refreshAfterMillis == Long.MAX_VALUE) {
                ViggleLog.d(TAG, "refreshAfterMillis was not set! Returning...");
                return;
            }
            ViggleLog.d(TAG, "refreshAfterMillis set to: " + refreshAfterMillis + " areCachedResults: " + areCachedResults);
            // new Handler() binds to the calling thread's Looper, so the timed refresh runs on the
            // thread that delivered this callback.
            mHandler = new Handler();
            mHandler.postDelayed(mRefreshRunnable, refreshAfterMillis);
        } else if (mHomeScreenItemsAdapter == null || mHomeScreenItemsAdapter.getItemCount() == 0) {
            showErrorView();
        }
    }

    @Override
    public void onRefreshClicked() {
        refreshHomeScreenItems(true);
    }

    @Override
    public void onRefresh() {
        // No progress bar here, since the swipe layout shows its own spinner during a pull.
        refreshHomeScreenItems(false);
    }

    /**
     * mHandler being non-null marks a pending timed refresh; nulling it makes later calls no-ops
     * until another one is posted.
     */
    private void cancelRefreshTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRefreshRunnable);
            mHandler = null;
            ViggleLog.d(TAG, "Refresh task cancelled!");
        }
    }

    private void hideLoadingIndicator() {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        if (mHomeScreenItemsViewSwipeRefreshContainer != null) {
            mHomeScreenItemsViewSwipeRefreshContainer.setRefreshing(false);
        }
    }

    private void refreshHomeScreenItems(final boolean showLoadingIndicator) {
        if (mErrorLoadingView != null) {
            mErrorLoadingView.setVisibility(View.GONE);
        }
        if (showLoadingIndicator && mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        cancelRefreshTask();
        // Passes true, unlike the first load in onActivityCreated.
        HomeScreenController.INSTANCE.getHomeScreenItems(getActivity(), true, this);
    }

    private void showErrorView() {
        if (mErrorLoadingView == null) {
            return;
        }
        mErrorLoadingView.setDescription(R.string.error_loading_home_screen_items_message);
        mErrorLoadingView.setActionDescription(R.string.error_loading_home_screen_items_subtitle);
        mErrorLoadingView.setVisibility(View.VISIBLE);
    }
}
