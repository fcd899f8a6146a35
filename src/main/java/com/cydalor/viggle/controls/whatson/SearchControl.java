/*
 * Connects a fragment's search box and results list to ShowSearchUtility, which runs program-title
 * searches. Typing schedules a search for the current text, and clearing the box cancels pending
 * work and empties the list. Responses come back through searchUtilityListener into
 * processQueryResultsResponse, which refills the results list that SearchAdapter renders. Tapping
 * a result saves its title as a recent search suggestion and opens ShowPageActivity for that
 * program as a manual check-in. The owner calls onDestroy when the fragment goes away; it stops
 * the utility, hides the keyboard and empties the list.
 */
package com.cydalor.viggle.controls.whatson;

import android.app.Activity;
import android.content.Intent;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ShowPageActivity;
import com.cydalor.viggle.adapters.SearchAdapter;
import com.cydalor.viggle.checkin.CheckInUtil;
import com.cydalor.viggle.model.QueryResults;
import com.cydalor.viggle.model.QueryResultsResponse;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.SearchResult;
import com.cydalor.viggle.search.SearchSuggestionProvider;
import com.cydalor.viggle.util.ShowSearchUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.commons.lang3.StringUtils;

public class SearchControl {

    private final String TAG = "SearchControl";

    private ShowSearchUtility searchUtility;
    private EditText searchBox;
    private ListView searchResultsList;
    /**
     * The adapter holds this same list by reference, so the list is changed in place with clear
     * and addAll and never reassigned. searchAdapter.notifyDataSetChanged must follow each change.
     */
    private List<SearchResult> results;
    private Fragment fragment;
    private Timer timer;
    private SearchAdapter searchAdapter;

    public SearchControl(Fragment parentFragment, ViewGroup parentView) {
        this.fragment = parentFragment;

        // searchUtilityListener is a field initializer, so it is already assigned when the
        // constructor body passes it here, even though it is declared further down.
        searchUtility = new ShowSearchUtility( parentFragment.getActivity(),
                ShowSearchUtility.SearchType.PROGRAM_TITLE, searchUtilityListener);

        searchBox = (EditText) parentView.findViewById(R.id.search_box);

        searchBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, int start,
                                      int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Runs after every edit. An empty box cancels the utility's pending timer and API
            // request before clearing the shown rows. Any other text, e.g. "ab" typed after "a",
            // schedules a search for the whole current text. The watcher reads results and
            // searchAdapter only when it fires, and both are assigned later in this constructor.
            public void afterTextChanged(final Editable s) {
                if (s.toString().length() == 0) {
                    searchUtility.cancelTimer();
                    searchUtility.cancelApiRequest();
                    results.clear();
                    searchAdapter.notifyDataSetChanged();
                } else {
                    scheduleSearchRequest(s.toString());
                }
            }
        });

        // The keyboard follows focus: gaining focus shows it and losing focus hides it.
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if ( !hasFocus ) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
            }
        });

        searchResultsList = (ListView) parentView.findViewById(R.id.search_results_listview);
        results = new ArrayList<SearchResult>();
        searchAdapter = new SearchAdapter(parentFragment.getActivity(), results, searchItemClickListener, false);
        searchResultsList.setAdapter(searchAdapter);
        // Row taps are forwarded to searchAdapter.handleClick with the tapped row view.
        searchResultsList.setOnItemClickListener(searchListItemClickListener);
        // The empty view shows whenever the list has no rows. Its text becomes the no-results
        // message only after a response arrives.
        searchResultsList.setEmptyView(parentView.findViewById(R.id.search_empty_view));
    }

    private void scheduleSearchRequest(String searchQuery) {
        searchUtility.scheduleSearchRequest(searchQuery);
    }

    /**
     * Stops the utility's work first and then hides the keyboard. hideKeyboard goes through
     * fragment.getActivity(), so this must run while the fragment is still attached.
     */
    public void onDestroy() {
        searchUtility.onDestroy();
        hideKeyboard();
        results.clear();
    }

    private AdapterView.OnItemClickListener searchListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            searchAdapter.handleClick(view);
        }
    };

    private ShowSearchUtility.SearchUtilityListener searchUtilityListener = new ShowSearchUtility.SearchUtilityListener() {
        @Override
        public void onSearchResultsAvailable(QueryResultsResponse data) {
            processQueryResultsResponse(data);
        }

        @Override
        public void onSearchResultsError(List<ResponseError> errors) {

        }
    };

    /**
     * The empty view's text is set before any checks, so even a response with no results switches
     * it to "No results found.". A null QueryResults or a null result list returns early and
     * leaves the previous rows in place. Otherwise the rows are replaced wholesale, e.g. 3 old
     * rows and 5 new rows give 5 rows. The view is found through the host activity, so the
     * fragment must be attached.
     */
    protected void processQueryResultsResponse(QueryResultsResponse data) {
        ((TextView)fragment.getActivity().findViewById(R.id.search_empty_view)).setText("No results found.");
        QueryResults queryResults = data.getQueryResults();
        if ( queryResults == null || queryResults.getResults() == null ) {
            return;
        }

        results.clear();
        results.addAll(queryResults.getResults());
        searchAdapter.notifyDataSetChanged();
    }

    public void focusSearchBox() {
        searchBox.requestFocus();
    }

    /**
     * Two steps: the window's soft-input mode is set to always hidden, and the input manager is
     * asked to hide the keyboard now, using the search box's window token. HIDE_NOT_ALWAYS leaves
     * a keyboard shown with SHOW_FORCED open.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * ALWAYS_VISIBLE asks the window to show the keyboard. The mode is then set to UNSPECIFIED so
     * the window does not stay in the always-visible state.
     */
    public void showKeyboard() {
        fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    private SearchAdapter.SearchItemClickListener searchItemClickListener = new SearchAdapter.SearchItemClickListener() {
        @Override
        public void onSearchItemClicked(SearchResult searchResult) {
            // The title is saved as a recent query only when it is non-empty. The authority string
            // must match the one SearchSuggestionProvider is registered under. The show page opens
            // in every case, keyed by the result's id under "programId" and flagged as a manual
            // check-in.
            String query = searchResult.getTitle();
            if (StringUtils.isNotEmpty(query)) {
                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(fragment.getActivity(),
                        "com.cydalor.viggle.search.SearchSuggestionProvider", SearchSuggestionProvider.MODE);
                suggestions.saveRecentQuery(query, null);
            }
            Intent intent = new Intent(fragment.getActivity(), ShowPageActivity.class);
            intent.putExtra("programId", searchResult.getId());
            intent.putExtra(CheckInUtil.EXTRA_MANUAL_CHECKIN, true);
            fragment.getActivity().startActivity(intent);
        }
    };
}
