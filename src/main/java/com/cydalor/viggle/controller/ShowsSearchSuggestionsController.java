/*
 * Throttles show-search suggestion requests so that at most one request of a given search type
 * runs at a time, keeping only the newest query typed in the meantime. getSearchSuggestions
 * records the query in mNextQueryString and starts a request unless one of the same type is
 * already running. The response arrives in onSuccess or onFailure, which notify the listener; on
 * success, the newest query is sent next if it differs from the one just searched.
 * mRequestInProgress, guarded by the instance lock, links these paths, while the listener and
 * context are held through ViggleWeakReference and read with get(). destroy drops both references,
 * so responses that arrive later reach no one.
 */
package com.cydalor.viggle.controller;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.model.perk.show.search.SearchResult;
import com.cydalor.viggle.model.perk.show.search.SearchResults;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ShowsSearchSuggestionsController implements OnRequestFinishedListener<SearchResults> {
    /**
     * Read with get() before each callback; it is null after destroy, so responses that arrive
     * then notify nobody.
     */
    private ViggleWeakReference<OnSearchSuggestionsAvailableListener> mOnSearchSuggestionsAvailableListenerRef = null;
    private boolean mRequestInProgress = false;
    /**
     * The newest query asked for; a finished request compares it with mLastSearchedQueryString to
     * decide whether a follow-up request is needed.
     */
    private String mNextQueryString = null;
    private String mLastSearchedQueryString = null;
    /**
     * Used only for follow-up requests from onSuccessfulResponseReceived; the first request of a
     * burst uses the context passed to getSearchSuggestions.
     */
    private ViggleWeakReference<Context> mContextRef = null;
    private SearchType mLastSearchType = SearchType.SHOW_SEARCH;

    public interface OnSearchSuggestionsAvailableListener {
        void onSearchSuggestionsAvailable(List<SearchResult> searchResultList);
        void onSearchSuggestionsFailure(ErrorType errorType, String message);
    }

    public enum SearchType {
        SHOW_SEARCH,
        MANUAL_CHECK_IN_SEARCH,
        STREAMING_CHECK_IN_SEARCH
    }

    public ShowsSearchSuggestionsController(Context context,OnSearchSuggestionsAvailableListener onSearchSuggestionsAvailableListener) {
        mOnSearchSuggestionsAvailableListenerRef = new ViggleWeakReference<OnSearchSuggestionsAvailableListener>(onSearchSuggestionsAvailableListener);
        mContextRef = new ViggleWeakReference<Context>(context);
    }

    public void destroy() {
        clearSearchSuggestionsAvailableListener();
        clearContextRef();
        mNextQueryString = null;
        mLastSearchedQueryString = null;
        mRequestInProgress = false;
    }

    /**
     * Empty or null queries are ignored without touching state. Example: "a" starts a request, and
     * "ab" and "abc" typed before it returns only overwrite mNextQueryString. When the "a" results
     * arrive, the listener gets them and one request for "abc" follows, so "ab" is never sent.
     */
    public void getSearchSuggestions(Context context, String queryString, SearchType searchType) {
        if(StringUtils.isEmpty(queryString)) {
            return;
        }
        mNextQueryString = queryString;
        synchronized(ShowsSearchSuggestionsController.this) {
            // A request of the same type is running; it picks up the newest query when it finishes.
            if(mRequestInProgress) {
                // A different search type does not wait: a new request starts while the old one is
                // still running, and mLastSearchType switches to the new type.
                if(mLastSearchType == searchType) {
                    return;
                }
            }
        }

        mLastSearchType = searchType;
        getSearchSuggestionForNextQuery(context);
    }

    @Override
    public void onSuccess(SearchResults response, String requestTag) {
        onSuccessfulResponseReceived(response.getSearchResults());
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<SearchResults> request) {
        // A 404 client error or FORCE_UPDATE is treated as "no results": the listener gets a null
        // list through the success path, which may still send a pending newer query.
        boolean isErrorType404 = (ErrorType.CLIENT_ERROR == errorType) && (404 == errorType.getResponseCode());
        if(isErrorType404 || ErrorType.FORCE_UPDATE == errorType) {
            ViggleLog.w("ShowsSearchSuggestionsController", "No search suggestions are available for the query.");
            onSuccessfulResponseReceived(null);
        } else {
            // Any other failure reports the error and the request's message to the listener, then
            // clears the flag and both queries, so the pending query is dropped and the next
            // getSearchSuggestions starts fresh.
            OnSearchSuggestionsAvailableListener onSearchSuggestionsAvailableListener = null;
            if(mOnSearchSuggestionsAvailableListenerRef != null) {
                onSearchSuggestionsAvailableListener = mOnSearchSuggestionsAvailableListenerRef.get();
            }
            if(onSearchSuggestionsAvailableListener != null) {
                onSearchSuggestionsAvailableListener.onSearchSuggestionsFailure(errorType, (request != null) ? request.getMessage() : null);
            }
            synchronized(ShowsSearchSuggestionsController.this) {
                mRequestInProgress = false;
            }
            mLastSearchedQueryString = null;
            mNextQueryString = null;
        }
    }

    private void clearContextRef() {
        if(mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }
    }

    private void clearSearchSuggestionsAvailableListener() {
        if(mOnSearchSuggestionsAvailableListenerRef != null) {
            mOnSearchSuggestionsAvailableListenerRef.clear();
            mOnSearchSuggestionsAvailableListenerRef = null;
        }
    }

    private void getSearchSuggestionForNextQuery(Context context) {
        synchronized(ShowsSearchSuggestionsController.this) {
            mRequestInProgress = true;
        }
        // The query about to be sent is remembered so that its response can be compared against
        // whatever is typed while it runs.
        mLastSearchedQueryString = mNextQueryString;
        ViggleAPIRequestController.INSTANCE.getSearchResults(context, mLastSearchedQueryString, 50, 0, this);
    }

    private void onSuccessfulResponseReceived(List<SearchResult> searchResultList) {
        OnSearchSuggestionsAvailableListener onSearchSuggestionsAvailableListener = null;
        if(mOnSearchSuggestionsAvailableListenerRef != null) {
            onSearchSuggestionsAvailableListener = mOnSearchSuggestionsAvailableListenerRef.get();
        }
        if(onSearchSuggestionsAvailableListener != null) {
            onSearchSuggestionsAvailableListener.onSearchSuggestionsAvailable(searchResultList);
        }

        // Stop when nothing newer was asked for or the newest query equals the one just answered;
        // otherwise chain a request for the newest query.
        if((TextUtils.isEmpty(mNextQueryString) || TextUtils.equals(mNextQueryString, mLastSearchedQueryString))) {
            synchronized(ShowsSearchSuggestionsController.this) {
                mRequestInProgress = false;
            }
            mLastSearchedQueryString = null;
            mNextQueryString = null;
        } else {
            Context context = null;
            if(mContextRef != null) {
                context = mContextRef.get();
            }
            if(context != null) {
                getSearchSuggestionForNextQuery(context);
            } else {
                ViggleLog.logError("ShowsSearchSuggestionsController", "Context is not available for fetching next search suggestion." );
                synchronized(ShowsSearchSuggestionsController.this) {
                    mRequestInProgress = false;
                }
                mLastSearchedQueryString = null;
                mNextQueryString = null;
            }
        }
    }
}
