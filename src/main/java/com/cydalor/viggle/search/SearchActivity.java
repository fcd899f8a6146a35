/*
 * Runs a show search screen in one of three modes, chosen from the launching intent's action:
 * plain show search, manual TV check-in search or streaming check-in search. Text typed into the
 * action-bar SearchView goes through onTextChanged to the suggestions controller. The controller
 * answers through onSearchSuggestionsAvailable or onSearchSuggestionsFailure, and updateViews then
 * shows the loading indicator, the empty or error text, or the list. In the check-in modes a coach
 * bubble is shown under the search field, and picking a show records a check-in start and closes
 * the screen. In those modes, collapsing the search field reports the check-in as failed.
 * mSearchType is the shared state read by menu setup, clicks, bubble handling and adapter setup,
 * so handleIntent has to set it first.
 */
package com.cydalor.viggle.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ShowPageActivity;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.adapters.ShowsSearchSuggestionsAdapter;
import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.ShowsSearchSuggestionsController;
import com.cydalor.viggle.controller.checkin.CheckinController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.model.perk.show.search.SearchResult;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.CoachBubbleView;
import com.cydalor.viggle.view.ViggleListView;
import com.jalsafen.request.ErrorType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("JavaDoc")
public class SearchActivity extends ViggleBaseActivity implements MenuItemCompat.OnActionExpandListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener,
        SearchView.OnQueryTextListener,
        ShowsSearchSuggestionsController.OnSearchSuggestionsAvailableListener,
        TimedNotificationPopup.Callback,
        ViggleListView.OnItemClickTrackedListener {

    private ShowsSearchSuggestionsController mShowsSearchSuggestionsController = null;
    private ShowsSearchSuggestionsAdapter mSearchSuggestionsAdapter = null;
    private ViggleListView mSearchSuggestionsView = null;
    private TextView mSearchSuggestionsEmptyView = null;
    private ProgressBar mSearchSuggestionsLoadingIndicator = null;
    private SearchView mSearchView = null;
    /**
     * Created only in the check-in modes by createPopupWindow and set back to null once dismissed,
     * so null means no bubble is up.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Starts as plain show search; handleIntent overwrites it for every action except
     * Intent.ACTION_SEARCH, which keeps the current value.
     */
    private ShowsSearchSuggestionsController.SearchType mSearchType = ShowsSearchSuggestionsController.SearchType.SHOW_SEARCH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_suggestions);

        mSearchSuggestionsAdapter = new ShowsSearchSuggestionsAdapter();
        mSearchSuggestionsView = (ViggleListView) findViewById(R.id.suggestions_view);
        mSearchSuggestionsEmptyView = (TextView) findViewById(R.id.suggestions_empty_view);
        mSearchSuggestionsLoadingIndicator = (ProgressBar) findViewById(R.id.suggestions_loading_view);
        mSearchSuggestionsView.setAdapter(mSearchSuggestionsAdapter);
        mSearchSuggestionsView.setOnItemClickListener(this);
        mSearchSuggestionsView.setOnItemClickTrackedListener(this);
        mSearchSuggestionsView.setOnScrollListener(this);
        // The activity is both the context and the listener that receives suggestion results and
        // failures.
        mShowsSearchSuggestionsController = new ShowsSearchSuggestionsController(this, this);

        Intent intent = getIntent();
        // Runs after the views are bound because handleIntent calls updateViews. mSearchView is
        // still null here, so updateSearchView skips its work until onPrepareOptionsMenu runs it
        // again.
        handleIntent(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The controller is destroyed before the view and adapter fields below are set to null.
        mShowsSearchSuggestionsController.destroy();
        updateViews(true, false);
        mSearchSuggestionsView.setOnItemClickListener(null);
        mSearchSuggestionsView.setOnItemClickTrackedListener(null);
        mSearchView.setOnQueryTextListener(null);

        mShowsSearchSuggestionsController = null;
        mSearchSuggestionsAdapter = null;
        mSearchSuggestionsView = null;
        mSearchSuggestionsEmptyView = null;
        mSearchSuggestionsLoadingIndicator = null;
        mSearchView = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // The search field is opened straight away, so collapsing it (for example with back)
        // reaches onMenuItemActionCollapse, which finishes the activity.
        MenuItemCompat.expandActionView(searchItem);
        MenuItemCompat.setOnActionExpandListener(searchItem, this);

        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextListener(this);

        // The bubble belongs only to the check-in modes; createPopupWindow logs and builds nothing
        // for plain search.
        if (ShowsSearchSuggestionsController.SearchType.MANUAL_CHECK_IN_SEARCH == mSearchType
                || ShowsSearchSuggestionsController.SearchType.STREAMING_CHECK_IN_SEARCH == mSearchType) {
            showInstructionBubble();
        }
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        dismissPopupWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Running handleIntent again dismisses any bubble, resets the views and may switch this
        // instance to a new mode.
        handleIntent(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, the query is cleared and the mode's hint is applied.
        updateSearchView();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // In the check-in modes, a tap while the bubble is showing only closes the bubble and does
        // not open a show.
        if (mSearchType == ShowsSearchSuggestionsController.SearchType.MANUAL_CHECK_IN_SEARCH
                || mSearchType == ShowsSearchSuggestionsController.SearchType.STREAMING_CHECK_IN_SEARCH) {
            if (null != mPopupWindow && mPopupWindow.isShowing()) {
                dismissPopupWindow();
                return;
            }
        }

        SearchResult result = (SearchResult) (mSearchSuggestionsAdapter.getItem(position));

        boolean closeActivity = false;

        Intent intent = new Intent(this, ShowPageActivity.class);

        // If a ShowPageActivity is already in the task, the activities above it are cleared rather
        // than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("programId", result.getEpisodeId());
        intent.putExtra("programTitle", result.getShowName());

        // The check-in branch marks the show page as a manual check-in and records which kind, TV
        // or streaming, for both the page and analytics.
        if (ShowsSearchSuggestionsController.SearchType.MANUAL_CHECK_IN_SEARCH == mSearchType
                || ShowsSearchSuggestionsController.SearchType.STREAMING_CHECK_IN_SEARCH == mSearchType) {

            intent.putExtra("is_manual_check_in", true);
            intent.putExtra("referer", AnalyticsManager.Referrer.CHECK_IN_SHOW);

            switch (mSearchType) {
                case MANUAL_CHECK_IN_SEARCH:
                    intent.putExtra("check_in_type", AnalyticsManager.CheckinType.TV);
                    break;
                case STREAMING_CHECK_IN_SEARCH:
                    intent.putExtra("check_in_type", AnalyticsManager.CheckinType.STREAMING);
                    break;
            }

            // track manual checkin started event
            Map<String, String> eventParams = new HashMap<>();
            eventParams.put("show_tms_id", result.getEpisodeId());

            switch (mSearchType) {
                case MANUAL_CHECK_IN_SEARCH:
                    eventParams.put("checkin_type", AnalyticsManager.CheckinType.TV.name());
                    break;
                case STREAMING_CHECK_IN_SEARCH:
                    eventParams.put("checkin_type", AnalyticsManager.CheckinType.STREAMING.name());
                    break;
            }
            eventParams.put("is_manual_checkin", Boolean.toString(true));
            AnalyticsManager.getInstance(this).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_STARTED, eventParams, this);

            // The start event is tracked first, then CheckinController is told the check-in
            // succeeded.
            CheckinController.INSTANCE.notifyCheckinCompletion(true);

            // A check-in search closes once the show page is started; a plain search stays in the
            // back stack.
            closeActivity = true;
        } else {
            intent.putExtra("referer", AnalyticsManager.Referrer.SEARCHED_SHOWS);
        }

        startActivity(intent);

        if (closeActivity) {
            finish();
        }
    }

    @Override
    public Map<String, String> onItemClickTracked(View view, int position, long id) {
        // Extra analytics values come from the row view's tag. Only a SearchResult tag gives a
        // one-entry map with the show id; any other tag logs an error and returns null.
        Object viewTag = view.getTag();
        if (null != viewTag && viewTag instanceof SearchResult) {
            SearchResult result = (SearchResult) (viewTag);
            Map<String, String> eventParams = new HashMap<>(1);
            eventParams.put("show_tms_id", result.getEpisodeId());
            return eventParams;
        }
        ViggleLog.e("SearchActivity", "No tag is associated with the show search result item in the list. That's why we are not adding the additional event parameters specific to searched show item.");
        return null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit and change share one handler. Returning true marks the submit as handled, so
        // SearchView does not run its own default search action.
        onTextChanged(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        onTextChanged(newText);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Closing the search in a check-in mode counts as abandoning the check-in, so a failure is
        // reported before finishing.
        if (mSearchType != null) {
            switch (mSearchType) {
                case MANUAL_CHECK_IN_SEARCH:
                case STREAMING_CHECK_IN_SEARCH:
                    cancelTVCheckin();
                    break;
            }
        }
        finish();
        // False stops the collapse itself, but the activity is finishing anyway.
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public void onSearchSuggestionsAvailable(List<SearchResult> suggestions) {
        // A reply that arrives after the search field was cleared is ignored.
        if (mSearchView != null && TextUtils.isEmpty(mSearchView.getQuery())) {
            return;
        }
        // A null or empty list shows the empty view and leaves the adapter's earlier rows in
        // place, hidden.
        if (suggestions == null || suggestions.isEmpty()) {
            updateViews(true, false);
        } else {
            mSearchSuggestionsAdapter.setSuggestions(suggestions);
            mSearchSuggestionsAdapter.notifyDataSetChanged();
            updateViews(true, true);
        }
    }

    @Override
    public void onSearchSuggestionsFailure(ErrorType errorType, String message) {
        updateViews(true, false);

        // Network and server errors always get fixed messages; other types keep the given text and
        // fall back to the server message only when it is empty. Example: NETWORK_ERROR with
        // message "timeout" shows search_network_failure_message.
        switch (errorType) {
            case NETWORK_ERROR:
                message = getString(R.string.search_network_failure_message);
                break;
            case SERVER_ERROR:
                message = getString(R.string.search_server_failure_message);
                break;
            default:
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.search_server_failure_message);
                }
                break;
        }

        mSearchSuggestionsEmptyView.setVisibility(View.VISIBLE);
        mSearchSuggestionsEmptyView.setText(message);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Do nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolling the list so that the first row is no longer at the top dismisses the bubble.
        if (firstVisibleItem != 0) {
            dismissPopupWindow();
        }
    }

    @Override
    public void onDismiss() {
        // Removes the registration made in showInstructionBubble, so the popup callback lasts only
        // as long as the bubble.
        TimedNotificationPopup.INSTANCE.removeCallback(this);
    }

    @Override
    public boolean canShowTimedNotifications() {
        // The activity reports to TimedNotificationPopup that it cannot show timed notifications.
        return false;
    }

    private void cancelTVCheckin() {
        // Tells CheckinController the check-in did not complete, then tracks EVENT_CHECKIN_FAILED
        // with a fixed reason.
        CheckinController.INSTANCE.notifyCheckinCompletion(false);

        Map<String, String> eventParams = new HashMap<>(1);
        eventParams.put("reason", "SearchActivity.Closed");
        AnalyticsManager.getInstance(this).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_CHECKIN_FAILED, eventParams, this);
    }

    private void createPopupWindow() {
        ViewGroup activityContent = (ViewGroup) findViewById(android.R.id.content);

        // The content root is given only so that layout parameters resolve; with attachToRoot
        // false the bubble is not added to the activity's views.
        CoachBubbleView bubbleView = (CoachBubbleView) LayoutInflater.from(this).inflate(R.layout.bubble_checkin_from_search, activityContent, false);

        switch (mSearchType) {
            case MANUAL_CHECK_IN_SEARCH:
            case STREAMING_CHECK_IN_SEARCH:
                // The bubble is built against mSearchView, which is also the anchor it is later
                // dropped under.
                bubbleView.update(getString(R.string.coack_bubbe_search_title), getString(R.string.coack_bubbe_search_message), mSearchView);
                bubbleView.setFocusableInTouchMode(false);
                mPopupWindow = new PopupWindow(bubbleView);
                // 250 dp is converted to pixels for the screen density; the height follows the
                // content.
                mPopupWindow.setWidth(GeneralUtils.convertDpToPixels(this, 250));
                mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setOnDismissListener(this);
                break;
            default:
                // For any other mode mPopupWindow is left as it was.
                ViggleLog.logError("SearchActivity", "Trying to create bubble for non-supported search type");
                return;
        }
    }

    private void dismissPopupWindow() {
        // Does nothing outside the check-in modes; handleIntent relies on this by dismissing
        // before it changes the mode.
        if (mSearchType != ShowsSearchSuggestionsController.SearchType.MANUAL_CHECK_IN_SEARCH
                && mSearchType != ShowsSearchSuggestionsController.SearchType.STREAMING_CHECK_IN_SEARCH) {
            return;
        }
        if (null != mPopupWindow && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            // Clearing the field makes repeated calls (the 8-second timer, scrolling, typing)
            // harmless once the bubble is gone.
            mPopupWindow = null;
        }
    }

    private void handleIntent(Intent intent) {
        // Any bubble from the previous mode is dismissed before the mode can change.
        dismissPopupWindow();
        // Mapping: no action or the show-search action gives SHOW_SEARCH; ACTION_SEARCH keeps the
        // current mode; the two check-in actions select their modes; any other action falls back
        // to SHOW_SEARCH.
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)
                || "com.cydalor.viggle.search.ACTION_SHOW_SEARCH".equals(action)) {
            mSearchType = ShowsSearchSuggestionsController.SearchType.SHOW_SEARCH;
        } else if (!Intent.ACTION_SEARCH.equals(action)) {
            // A plain search intent keeps the current search type
            if ("com.cydalor.viggle.search.ACTION_MANUAL_CHECK_IN_SEARCH".equals(action)) {
                mSearchType = ShowsSearchSuggestionsController.SearchType.MANUAL_CHECK_IN_SEARCH;
            } else if ("com.cydalor.viggle.search.ACTION_STREAMING_CHECK_IN_SEARCH".equals(action)) {
                mSearchType = ShowsSearchSuggestionsController.SearchType.STREAMING_CHECK_IN_SEARCH;
            } else {
                mSearchType = ShowsSearchSuggestionsController.SearchType.SHOW_SEARCH;
            }
        }

        // Each new intent starts from the empty view with a cleared query.
        updateViews(true, false);
        updateSearchView();

        // Network names are shown on rows only in the check-in modes.
        switch (mSearchType) {
            case MANUAL_CHECK_IN_SEARCH:
            case STREAMING_CHECK_IN_SEARCH:
                mSearchSuggestionsAdapter.setShouldShowNetworkName(true);
                break;
            case SHOW_SEARCH:
                mSearchSuggestionsAdapter.setShouldShowNetworkName(false);
                break;
        }
    }

    private void onTextChanged(String newText) {
        dismissPopupWindow();
        // Empty text shows the empty view without a request; any other text shows the loading
        // indicator and asks the controller with the current mode.
        if (TextUtils.isEmpty(newText)) {
            updateViews(true, false);
        } else {
            updateViews(false, false);
            mShowsSearchSuggestionsController.getSearchSuggestions(this, newText, mSearchType);
        }
    }

    private void showInstructionBubble() {
        // Other timed notifications are cleared, and this activity stays registered as a callback
        // until the bubble's onDismiss removes it.
        TimedNotificationPopup.INSTANCE.dismissAllNotifications();
        TimedNotificationPopup.INSTANCE.addCallback(this);

        // Posting to the search view's queue delays the popup until the view has been handled, so
        // showAsDropDown has an anchor that is in the window.
        mSearchView.post(new Runnable() {
            @Override
            public void run() {
                createPopupWindow();
                mPopupWindow.showAsDropDown(mSearchView);
                // The bubble closes itself after 8000 ms unless scrolling, typing, a tap or a new
                // intent closed it earlier.
                mSearchView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissPopupWindow();
                    }
                }, 8000);
            }
        });
    }

    private void updateSearchView() {
        // mSearchView exists only after onCreateOptionsMenu, so calls made before that are
        // skipped.
        if (mSearchView != null) {
            // Cleaning up the search string before showing the activity again
            mSearchView.setQuery("", false);
            // Not iconified keeps the field open and ready for typing.
            mSearchView.setIconified(false);

            switch (mSearchType) {
                case MANUAL_CHECK_IN_SEARCH:
                case STREAMING_CHECK_IN_SEARCH:
                    mSearchView.setQueryHint(getText(R.string.query_hint_checkin_search));
                    break;
                case SHOW_SEARCH:
                    mSearchView.setQueryHint(getText(R.string.query_hint_show_search));
                    break;
            }
        }
    }

    /**
     * Only one of the three views is visible: (false, any) shows the loading indicator, (true,
     * false) shows the empty text, and (true, true) shows the list.
     */
    private void updateViews(boolean isLoadingFinished, boolean shouldShowSuggestions) {
        mSearchSuggestionsLoadingIndicator.setVisibility(isLoadingFinished ? View.GONE : View.VISIBLE);
        mSearchSuggestionsEmptyView.setVisibility((isLoadingFinished && !shouldShowSuggestions) ? View.VISIBLE : View.GONE);
        mSearchSuggestionsView.setVisibility((isLoadingFinished && shouldShowSuggestions) ? View.VISIBLE : View.GONE);
    }

}
