package com.cydalor.viggle.controller.leaderboard;

import android.content.Context;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Leaderboard business logic is handled here.
 */
public enum LeaderboardController {
    /**
     * Single instance, so the cache and in-flight request below are shared by every caller.
     */
    INSTANCE;

    public static final String CUSTOM_LINK_TYPE_VIGGLE_LIVE = "viggle_live";
    private static final String TAG = "LeaderboardController";
    private static final int MAX_CACHING_TIME_IN_MINUTES = 30;

    /**
     * The types of error when requesting and parsing leaderboards.
     */
    public enum ErrorType {
        ERROR_NO_INTERNET,
        ERROR_HTTP,
        ERROR_NO_CURRENTLY_ACTIVE_LEADERBOARD,
        ERROR_GENERIC
    }

    /**
     * Listener to be invoked when active leaderboards are available or when there is an error
     * fetching active leaderboards.
     */
    public interface OnLeaderboardsAvailableListener {
        /**
         * Notifies the listener that request to fetch active leaderboards is finished and new active leaderboards is now available.
         * @param activeLeaderboards The list of currently active leaderboards.
         */
        void onLeaderboardsAvailable(List<Leaderboard> activeLeaderboards);

        /**
         * Notifies the listener that there is some error in requesting and parsing list of currently active leaderboards.
         * @param errorType The error type.
         */
        void onLeaderboardsFetchError(ErrorType errorType);
    }

    /**
     * Listener to be invoked when leaderboard details are available or when there is an error
     * in fetching leaderboard details.
     */
    public interface OnLeaderboardDetailsAvailableListener {
        /**
         * Notifies the listener that requested leaderboard details is available now.
         * @param leaderboard The leaderboard details.
         */
        void onLeaderboardDetailsAvailable(Leaderboard leaderboard);

        /**
         * Notifies the listener that there is some error in fetching leaderboard details.
         * @param errorType The error type.
         */
        void onLeaderboardDetailsFetchError(ErrorType errorType);
    }

    /**
     * Cached list of active leaderboards.
     */
    private List<Leaderboard> mActiveLeaderboards = null;

    /**
     * Next calendar instance for when the cached list of active leaderboards should be ignored
     * and a new request to fetch active leaderboards must be made.
     */
    private Calendar mNextRefreshTime = null;

    /**
     * The current request to get active leaderboards which is in progress.
     */
    private GetActiveLeaderboardsRequest mGetActiveLeaderboardsRequest = null;

    /**
     * Cancels the request for fetching active leaderboards, if it is currently in progress.
     */
    public void cancelActiveLeaderboardsRequest() {
        if (mGetActiveLeaderboardsRequest != null) {
            mGetActiveLeaderboardsRequest.cancelRequest();
            mGetActiveLeaderboardsRequest = null;
        }
    }

    /**
     * Cancels the request for fetching active leaderboards, if it is currently in progress, and clears caching data.
     */
    public void clearData() {
        // Cancel first. A cancelled request ignores its response, so a late reply cannot refill
        // the cache after clearing.
        cancelActiveLeaderboardsRequest();
        mActiveLeaderboards = null;
        mNextRefreshTime = null;
    }

    /**
     * Requests live leaderboards. Cached data will be returned if it is valid and not forced to
     * refresh data, otherwise a network call for fetching new data will be made.
     *
     * @param context             The context for making a network request, if needed.
     * @param forceRefresh        The value to determine whether data should be refreshed or not. If true,
     *                            a network call for fetching leaderboards will be made, irrespective of
     *                            the validity of caching data.
     * @param onLeaderboardsAvailableListener The listener to be invoked when result is available.
     */
    public void getActiveLeaderboards(Context context, boolean forceRefresh, final OnLeaderboardsAvailableListener onLeaderboardsAvailableListener) {
        // Served from cache synchronously. Here the list is never null or empty, since an invalid
        // cache always forces a fetch.
        if (!shouldUpdateActiveLeaderboards(forceRefresh)) {
            onLeaderboardsAvailableListener.onLeaderboardsAvailable(mActiveLeaderboards);
            return;
        }

        // A fetch is already in flight. This caller's listener is never called, and only the
        // listener of the first request is notified.
        if (mGetActiveLeaderboardsRequest != null) {
            return;
        }

        // Assigned before executeRequest because that call may finish at once (lost context) and
        // clear this field. Assigning afterwards would leave a finished request here and block
        // every later fetch.
        mGetActiveLeaderboardsRequest = new GetActiveLeaderboardsRequest(context, onLeaderboardsAvailableListener);
        mGetActiveLeaderboardsRequest.executeRequest();
    }

    /**
     * Gets the hard coded static list of values which tells user how to become a top fan.
     * @param context The context for getting strings.
     * @return The list of values which tells user how to become a top fan.
     */
    public List<String> getHowToBecomeTopFanMessages(Context context) {
        // Capacity matches the five messages added below.
        List<String> topFanMessages = new ArrayList<>(5);
        topFanMessages.add(context.getString(R.string.how_to_become_top_fan_sub_message_1));
        topFanMessages.add(context.getString(R.string.how_to_become_top_fan_sub_message_2));
        topFanMessages.add(context.getString(R.string.how_to_become_top_fan_sub_message_3));
        topFanMessages.add(context.getString(R.string.how_to_become_top_fan_sub_message_4));
        topFanMessages.add(context.getString(R.string.how_to_become_top_fan_sub_message_5));

        return topFanMessages;
    }

    /**
     * Requests the details of a leaderboard.
     * @param context The context for making a network request.
     * @param leaderboardId The id of the leaderboard to fetch details for.
     * @param listener The listener to be invoked when result is available.
     */
    public void getLeaderboardDetails(Context context, String leaderboardId, OnLeaderboardDetailsAvailableListener listener) {
        // Not tracked or cached: every call makes a network request, and it cannot be cancelled
        // through this controller.
        new GetLeaderboardDetailsRequest(context, leaderboardId, listener).executeRequest();
    }

    /**
     * Informs the controller that the request for fetching active leaderboards is finished
     * and active leaderboard data is now available.
     * @param activeLeaderboards The list of active leaderboards fetched from server or null if not available.
     */
    void onGetActiveLeaderboardsRequestFinished(List<Leaderboard> activeLeaderboards) {
        // Freed first so the next getActiveLeaderboards call can start a new request.
        mGetActiveLeaderboardsRequest = null;

        // A failed fetch (null) replaces the cached list, so stale data is never served after an
        // error.
        mActiveLeaderboards = activeLeaderboards;
        // The refresh time advances only for a non-empty list. Otherwise it is left as is, which
        // does no harm because an invalid list forces a fetch anyway.
        if (areActiveLeaderboardsValid(activeLeaderboards)) {
            mNextRefreshTime = getNextTimeSlotForRefresh();
        }
    }

    /**
     * @param activeLeaderboards The list of active leaderboards.
     * @return Returns true if the list of leaderboards is valid, otherwise returns false.
     */
    private boolean areActiveLeaderboardsValid(List<Leaderboard> activeLeaderboards) {
        return activeLeaderboards != null && !activeLeaderboards.isEmpty();
    }


    /**
     * Gets the calendar instance for the next time slot when cached data should be ignored and
     * new data should be fetched from network instead.
     * @return The calendar instance for the next time slot.
     */
    private Calendar getNextTimeSlotForRefresh() {
        Calendar nextTimeSlot = Calendar.getInstance(Locale.getDefault());
        // For example, a fetch at 10:05 stays valid until 10:35.
        nextTimeSlot.add(Calendar.MINUTE, MAX_CACHING_TIME_IN_MINUTES);

        return nextTimeSlot;
    }

    /**
     * Gets boolean value to determine whether list of active leaderboards should be fetched from
     * network again or not.
     * @param forceRefresh The value to determine whether data should be refreshed or not. If true,
     *                     a network call for fetching leaderboards will be made, irrespective of
     *                     the validity of caching data.
     * @return True if leaderboards should be updated, otherwise false.
     */
    private boolean shouldUpdateActiveLeaderboards(boolean forceRefresh) {
        if (forceRefresh) {
            // a forced refresh always makes a new request
            return true;
        }

        if (!areActiveLeaderboardsValid(mActiveLeaderboards)) {
            // no leaderboard data was loaded, request should be made to server
            return true;
        }

        // Null after clearData or before the first successful fetch.
        if (mNextRefreshTime == null) {
            return true;
        }

        // data must be refreshed only if time slot for next refresh is already passed
        return mNextRefreshTime.before(Calendar.getInstance(Locale.getDefault()));
    }
}
