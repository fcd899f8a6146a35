/*
 * Shows the currently active leaderboards in a grid, with pull-to-refresh and an error view, by
 * asking the LeaderboardController singleton for them with this fragment as the listener. Tapping
 * an item stores it, blocks the grid with a transparent layer and spinner, and asks AdController
 * to play a pre-roll ad under request code 4096, with the leaderboard id as targeting. The ad
 * callbacks, or the activity result for that code, lead to openLeaderboard, which launches
 * LeaderboardActivity with the id and clears the stored item. Fetch results null-check the views,
 * because they may arrive after onDestroyView has cleared them.
 */
package com.cydalor.viggle.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.cydalor.viggle.activity.LeaderboardActivity;
import com.cydalor.viggle.adapters.LeaderboardAdapter;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.ads.AdUnit;
import com.cydalor.viggle.ads.PrerollAdPlayCallback;
import com.cydalor.viggle.ads.dfp.CustomTargetingKey;
import com.cydalor.viggle.controller.leaderboard.LeaderboardController;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboard;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ErrorLoadingPageView;
import com.cydalor.viggle.view.ViggleGridView;
import com.cydalor.viggle.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsFragment extends ViggleFragment
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, PrerollAdPlayCallback,
        LeaderboardController.OnLeaderboardsAvailableListener, ErrorLoadingPageView.OnRefreshClickListener,
        ViggleGridView.OnItemClickTrackedListener {
    
    private static final String LOG_TAG = "LeaderboardsFragment";

    private ViggleGridView mLeaderboardsView = null;

    private SwipeRefreshLayout mLeaderboardsViewSwipeRefreshContainer = null;

    private LeaderboardAdapter mLeaderboardsAdapter = null;

    private ErrorLoadingPageView mErrorLoadingView = null;

    private ProgressBar mLoadingIndicator = null;

    private View mTransparentLayerView = null;

    /**
     * The item whose pre-roll ad is playing, because the ad callbacks carry only the AdUnit. It is
     * set only in onItemClick and reset by openLeaderboard on each path past its visibility check.
     */
    private Leaderboard mCurrentlyClickedLeaderboard = null;
    
    @Override
    protected int getActivityTitleRes() {
        return R.string.leaderboards_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here (attachToRoot false), since the fragment
        // returns it for the framework to attach.
        View viewRoot = inflater.inflate(R.layout.fragment_leaderboards, container, false);

        mLeaderboardsViewSwipeRefreshContainer = (SwipeRefreshLayout) viewRoot.findViewById(R.id.leaderboards_vew_swipe_refresh_container);
        mLeaderboardsViewSwipeRefreshContainer.setOnRefreshListener(this);
        mLeaderboardsViewSwipeRefreshContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mLeaderboardsView = (ViggleGridView) viewRoot.findViewById(R.id.leaderboards_vew);
        mLeaderboardsView.setOnItemClickListener(this);
        mLeaderboardsView.setOnItemClickTrackedListener(this);

        // The adapter starts empty and is filled only by onLeaderboardsAvailable, so a count of
        // zero means nothing is listed yet.
        mLeaderboardsAdapter = new LeaderboardAdapter(this);
        mLeaderboardsView.setAdapter(mLeaderboardsAdapter);

        mErrorLoadingView = (ErrorLoadingPageView) viewRoot.findViewById(R.id.error_loading_view);
        mErrorLoadingView.setOnRefreshClickedListener(this);

        mTransparentLayerView = viewRoot.findViewById(R.id.ads_transparent_layer_view);
        // Hidden at start; setAdLoadingIndicator shows it only while an ad is loading.
        mTransparentLayerView.setVisibility(View.GONE);

        mLoadingIndicator = (ProgressBar) viewRoot.findViewById(R.id.loading_indicator);
        
        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The spinner for the first load; whichever fetch callback arrives hides it again.
        mLoadingIndicator.setVisibility(View.VISIBLE);

        // The second argument is false for this first load, while both refresh paths pass true.
        LeaderboardController.INSTANCE.getActiveLeaderboards(getActivity(), false, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // While the fragment is still visible in the activity, the pending request and all
        // references are kept. Otherwise the fetch is cancelled and the fields are nulled, so late
        // callbacks fall into their null checks.
        if (isFragmentVisibleInActivity()) {
            return;
        }

        LeaderboardController.INSTANCE.cancelActiveLeaderboardsRequest();

        if (mLeaderboardsAdapter != null) {
            // The adapter is destroyed before its reference is dropped.
            mLeaderboardsAdapter.destroy();
        }

        mLeaderboardsView = null;
        mLeaderboardsViewSwipeRefreshContainer = null;
        mLeaderboardsAdapter = null;
        mErrorLoadingView = null;
        mTransparentLayerView = null;
        mLoadingIndicator = null;
        mCurrentlyClickedLeaderboard = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 4096 is handled here, the request code that onItemClick passes to playPrerollAd;
        // any other code goes to the superclass unchanged.
        switch (requestCode) {
            case 4096 :
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            ViggleLog.logError(LOG_TAG, "Activity is not valid when preroll Ad finished");
            // We should still try to open leaderboard.
            openLeaderboard();
            return;
        }

        AdController.INSTANCE.onActivityResult(activity, resultCode, data);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  ErrorLoadingPageView.OnRefreshClickListener
    //
    @Override
    public void onRefreshClicked() {
        // The error view only appears when the list is empty, so the main spinner is shown to fill
        // the page while retrying.
        mErrorLoadingView.setVisibility(View.GONE);

        mLoadingIndicator.setVisibility(View.VISIBLE);

        LeaderboardController.INSTANCE.getActiveLeaderboards(getActivity(), true, this);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  OnRefreshListener
    //
    @Override
    public void onRefresh() {
        // The swipe gesture shows its own refreshing spinner, which both fetch callbacks stop with
        // setRefreshing(false), so the main indicator stays hidden.
        mErrorLoadingView.setVisibility(View.GONE);

        LeaderboardController.INSTANCE.getActiveLeaderboards(getActivity(), true, this);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  OnLeaderboardsAvailableListener
    //
    @Override
    public void onLeaderboardsAvailable(List<Leaderboard> currentlyActiveLeaderboards) {
        // Both spinners are stopped on every result, whichever path started the fetch.
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }

        if (mLeaderboardsViewSwipeRefreshContainer != null) {
            mLeaderboardsViewSwipeRefreshContainer.setRefreshing(false);
        }

        // A null adapter means onDestroyView already tore the views down.
        if (mLeaderboardsAdapter == null) {
            return;
        }

        mLeaderboardsAdapter.setCurrentlyActiveLeaderboards(currentlyActiveLeaderboards);
    }

    @Override
    public void onLeaderboardsFetchError(LeaderboardController.ErrorType error) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }

        if (mLeaderboardsViewSwipeRefreshContainer != null) {
            mLeaderboardsViewSwipeRefreshContainer.setRefreshing(false);
        }

        // The error view is shown only when nothing is listed. If leaderboards are already shown
        // (count not zero), a failed refresh keeps them and only stops the spinners.
        if ((mLeaderboardsAdapter == null) || (mLeaderboardsAdapter.getCount() != 0) || (mErrorLoadingView == null)) {
            return;
        }

        // These generic strings stay for any ErrorType not matched below; ERROR_HTTP, for example,
        // swaps both for the HTTP strings.
        int errorDescriptionResId = R.string.leaderboards_error_generic;
        int errorActionDescriptionResId = R.string.leaderboards_retry_generic;

        switch (error) {
            case ERROR_HTTP:
                errorDescriptionResId = R.string.leaderboards_error_http;
                errorActionDescriptionResId = R.string.leaderboards_retry_http;
                break;

            case ERROR_NO_INTERNET:
                errorDescriptionResId = R.string.leaderboards_error_no_internet;
                errorActionDescriptionResId = R.string.leaderboards_retry_no_internet;
                break;

            case ERROR_NO_CURRENTLY_ACTIVE_LEADERBOARD:
                errorDescriptionResId = R.string.leaderboards_error_no_active;
                errorActionDescriptionResId = R.string.leaderboards_retry_no_active;
                break;
        }

        mErrorLoadingView.setDescription(errorDescriptionResId);
        mErrorLoadingView.setActionDescription(errorActionDescriptionResId);

        mErrorLoadingView.setVisibility(View.VISIBLE);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  AdapterView.OnItemClickListener
    //
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mLeaderboardsAdapter == null) {
            ViggleLog.logError(LOG_TAG, "Leaderboards adapter is not valid, when user has clicked on the item");
            return;
        }

        // A null item or an empty id ends the click with only a log, so no ad is requested.
        Leaderboard leaderboard = (Leaderboard) mLeaderboardsAdapter.getItem(position);
        if (leaderboard == null) {
            ViggleLog.logError(LOG_TAG, "Cannot find item at user clicked position.");
            return;
        }

        String leaderboardId = leaderboard.getId();
        if (TextUtils.isEmpty(leaderboardId)) {
            ViggleLog.logError(LOG_TAG, "We do not have valid ID for the leaderboard that can be opened.");
            return;
        }

        mCurrentlyClickedLeaderboard = leaderboard;

        // Disabling the grid and covering it stops a second tap from replacing the stored
        // leaderboard while the ad loads.
        setAdLoadingIndicator(true);

        Map<String, String> customTargets = new HashMap<>();
        customTargets.put(CustomTargetingKey.LEADERBOARD_ID.name, leaderboardId);

        // The fragment is passed as the ad callback, and 4096 is the code that onActivityResult
        // matches.
        AdController.INSTANCE.playPrerollAd(this, AdUnit.LEADERBOARD_HUB_PRE_ROLL, 4096, customTargets, this);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  ViggleGridView.OnItemClickTrackedListener
    //
    @Override
    public Map<String, String> onItemClickTracked(View view, int position, long id) {
        // Returns null when the item can't be resolved. Otherwise the map always has
        // referrer=leaderboard, and the name, id and TMS id only when non-empty: a leaderboard
        // with only an id yields {referrer, leaderboard_id}.
        if (mLeaderboardsAdapter == null) {
            ViggleLog.logError(LOG_TAG, "Leaderboard adapter is not valid, when tracking click on the item");
            return null;
        }

        Leaderboard leaderboard = (Leaderboard) mLeaderboardsAdapter.getItem(position);
        if (leaderboard == null) {
            ViggleLog.logError(LOG_TAG, "Cannot find item at user clicked position.");
            return null;
        }

        Map<String, String> trackedInfo = new HashMap<>();
        trackedInfo.put("referrer", "leaderboard");

        String showTitle = leaderboard.getName();
        if (!TextUtils.isEmpty(showTitle)) {
            trackedInfo.put("show_title", showTitle);
        }

        String leaderboardId = leaderboard.getId();
        if (!TextUtils.isEmpty(leaderboardId)) {
            trackedInfo.put("leaderboard_id", leaderboardId);
        }

        String showTmsId = leaderboard.getTmsId();
        if (!TextUtils.isEmpty(showTmsId)) {
            trackedInfo.put("show_tms_id", showTmsId);
        }

        return trackedInfo;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  PrerollAdPlayCallback
    //
    @Override
    public void onAdLoaded(AdUnit adUnit, boolean adLoadSuccessful) {
        // On success, onAdLoaded and onAdStarted don't open the leaderboard.
        // onAdFinished opens it regardless.
        if (adLoadSuccessful) {
            return;
        }

        openLeaderboard();
    }

    @Override
    public void onAdStarted(AdUnit adUnit, boolean isStarted) {
        // A failed start opens the leaderboard right away, the same as a failed load.
        if (isStarted) {
            return;
        }

        openLeaderboard();
    }

    @Override
    public void onAdFinished(AdUnit adUnit, boolean isEngaged) {
        // No success check here. A repeated call finds mCurrentlyClickedLeaderboard already
        // cleared and only logs.
        openLeaderboard();
    }

    private void openLeaderboard() {
        // The indicator is reset before any check, so the grid is enabled again even when nothing
        // opens.
        setAdLoadingIndicator(false);

        // When the fragment isn't visible, it returns without clearing the stored leaderboard.
        if (!isVisible()) {
            return;
        }

        if (mCurrentlyClickedLeaderboard == null) {
            ViggleLog.logError(LOG_TAG, "Leaderboard details are not available that should be opened.");
            mCurrentlyClickedLeaderboard = null;
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            ViggleLog.logError(LOG_TAG, "Context is not valid any more that's why cannot open the leaderboard.");
            mCurrentlyClickedLeaderboard = null;
            return;
        }

        Intent leaderboardIntent = new Intent(activity, LeaderboardActivity.class);
        // The extra carries the id, which onItemClick already checked is non-empty.
        leaderboardIntent.putExtra("leaderboard_id", mCurrentlyClickedLeaderboard.getId());
        startActivity(leaderboardIntent);

        // Clearing it after the launch makes a later callback, such as onAdFinished after a failed
        // load, log instead of opening the leaderboard a second time.
        mCurrentlyClickedLeaderboard = null;
    }

    /**
     * Enabling or disabling leaderboards grid view depending on the flag.
     * Showing or hiding transparent layer also depending on the flag - transparent layer is needed to not let user clicks for other views.
     * Make ProgressBar visible or hidden based on the flag.
     *
     * @param loading whether an Ad is being loaded
     */
    private void setAdLoadingIndicator(boolean loading) {
        // Each view is checked on its own, so after onDestroyView every step only logs instead of
        // throwing.
        if (mLeaderboardsView == null) {
            ViggleLog.logError(LOG_TAG, "Leaderboards view is not valid, that's why not able to enable/disable leaderboards grid view.");
        } else {
            mLeaderboardsView.setEnabled(!loading);
        }

        if (mTransparentLayerView == null) {
            ViggleLog.logError(LOG_TAG, "Transparent layer is not valid, that's why not able show/hide transparent layer on top of games grid view");
        } else {
            mTransparentLayerView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        if (mLoadingIndicator == null) {
            ViggleLog.logError(LOG_TAG, "Loading indicator is not valid, that's why not able set set Ad loading indicator visibility");
        } else {
            mLoadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
    
}
