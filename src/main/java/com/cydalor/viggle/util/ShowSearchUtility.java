/*
 * Debounces typed search text into show-search API requests and passes the results to a listener.
 * Each scheduleSearchRequest call restarts a timer, so only the last query within the bootstrap
 * delay is searched. searchForShows then cancels any request in flight and schedules a new one
 * through ApiDownloadManager. The user is fetched asynchronously in the constructor, and the
 * user's TV provider is added to requests only once it has arrived.
 */
package com.cydalor.viggle.util;

import android.app.Activity;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.QueryResultsResponse;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class ShowSearchUtility {

    public static enum SearchType {
        PROGRAM_TITLE, MANUAL_CHECK_IN
    }

    public static interface SearchUtilityListener {
        public void onSearchResultsAvailable(QueryResultsResponse queryResultsResponse);

        public void onSearchResultsError(List<ResponseError> errors);
    }

    public static String TAG = ShowSearchUtility.class.getSimpleName();

    private Activity activity;
    private SearchType searchType;
    private SearchUtilityListener listener;
    private ApiRequest apiRequest = null;
    private Timer timer;
    private long delayInMilliseconds = 0;
    private User theUser;

    public ShowSearchUtility(final Activity activity, final SearchType searchType,
            final SearchUtilityListener listener) {
        if (searchType == null) {
            throw new IllegalArgumentException("searchType cannot be null");
        }

        this.activity = activity;
        this.searchType = searchType;
        this.listener = listener;

        // Converts bootstrap seconds to milliseconds, so 0.75 gives 750.
        this.delayInMilliseconds = (long)(BootstrapUtil.getSearchDelaySeconds() * 1000.0);

        UserManager.getUser(activity, new UserListener() {

            @Override
            public void userUnavailable() {
            }

            @Override
            public void onUserAvailable(User user) {
                // Requests built before this runs are sent without headendid.
                theUser = user;
            }
        });

    }

    /**
     * Stops the pending timer and cancels the last scheduled request, if there was one.
     */
    public void onDestroy() {
        cancelTimer();
        if (apiRequest != null) {
            ApiDownloadManager.cancelApiRequest(apiRequest);
        }
    }

    public void scheduleSearchRequest(final String query) {

        // Each call discards the previous timer, so quick typing searches only the final text once
        // the delay has passed.
        cancelTimer();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, not on the calling thread.
                searchForShows(query);
            }
        }, (int)delayInMilliseconds);
    }

    public void cancelTimer() {
        if (timer != null) {
            // Timer.cancel discards the scheduled task. The field stays set, and cancelling again
            // has no effect.
            timer.cancel();
        }
    }

    public void cancelApiRequest() {
        if (apiRequest != null) {
            ApiDownloadManager.cancelApiRequest(apiRequest);
        }
    }

    private void searchForShows(final String query) {

        // Blank queries are skipped, which leaves any earlier request running.
        if (StringUtils.isNotBlank(query)) {
            // Only the newest query's request stays active.
            cancelApiRequest();

            this.apiRequest = getApiRequest(query);

            ApiDownloadManager.scheduleApiRequest(apiRequest, this.activity,
                    new ApiRequestListener() {

                        @Override
                        public void onDataAvailable(ResponseWrapper wrapper) {
                            // The data is cast to QueryResultsResponse; any other type throws
                            // ClassCastException here.
                            listener.onSearchResultsAvailable((QueryResultsResponse)wrapper
                                    .getData());
                        }

                        @Override
                        public void onApiRequestError(List<ResponseError> errors) {
                            listener.onSearchResultsError(errors);
                        }

                        @Override
                        public boolean isListeningForRequest(String requestId) {
                            return false;
                        }
                    });
        }
    }

    public ApiRequest getApiRequest(final String query) {
        ApiRequest apiRequest = new ApiRequest();

        apiRequest.setRequestUrl(getSearchURL());
        apiRequest.getParams().put("query", query);

        if (theUser != null && StringUtils.isNotBlank(theUser.getPrimaryTvProvider())) {
            apiRequest.getParams().put("headendid", theUser.getPrimaryTvProvider());
        }

        return apiRequest;
    }

    private String getSearchURL() {
        String url = null;

        // searchType is non-null thanks to the constructor check, and both enum values are
        // handled, so url is null only if BootstrapUtil returns null.
        switch (searchType) {
            case PROGRAM_TITLE:
                url = BootstrapUtil.getSearchProgramTitleURL();
                break;
            case MANUAL_CHECK_IN:
                url = BootstrapUtil.getSearchManualCheckinURL();
                break;
        }

        return url;
    }

}
