/*
 * Fetches the list of currently active leaderboards by passing itself as the completion listener
 * to ViggleAPIRequestController.getLeaderboards. The caller constructs it, then calls
 * executeRequest, and the result arrives through onSuccess or onFailure. Every outcome goes to the
 * caller's listener and then to LeaderboardController.onGetActiveLeaderboardsRequestFinished,
 * which caches the list and clears its in-progress request. The context and listener are kept in
 * ViggleWeakReference wrappers, and cancelRequest sets a flag that makes later callbacks return
 * without notifying anyone.
 */
package com.cydalor.viggle.controller.leaderboard;

import android.content.Context;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboard;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboards;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.List;

/**
 * The request to fetch details for currently active leaderboards
 */
@AnonymousClassAnnotation
class GetActiveLeaderboardsRequest implements OnRequestFinishedListener<Leaderboards> {

    private static final String TAG = "GetActiveLeaderboardsRequest";

    private ViggleWeakReference<Context> mContextRef = null;
    private ViggleWeakReference<LeaderboardController.OnLeaderboardsAvailableListener> mOnLeaderboardsAvailableListenerRef = null;
    /**
     * Checked first in executeRequest and in both callbacks, so once set, neither the listener nor
     * LeaderboardController hears from this request again.
     */
    private boolean mIsRequestCancelled = false;

    /**
     * Creates the request to get list of active leaderboards.
     * @param context The context.
     * @param listener The listener to be called when request is finished.
     */
    GetActiveLeaderboardsRequest(Context context, LeaderboardController.OnLeaderboardsAvailableListener listener) {
        mContextRef = new ViggleWeakReference<>(context);
        mOnLeaderboardsAvailableListenerRef = new ViggleWeakReference<>(listener);
    }

    /**
     * Cancels the pending request.
     */
    public void cancelRequest() {
        // The flag is set before the wrappers are dropped, so a callback arriving afterwards
        // returns early instead of finding null fields and reporting a generic error.
        mIsRequestCancelled = true;
        if (mContextRef != null) {
            mContextRef.clear();
            mContextRef = null;
        }

        if (mOnLeaderboardsAvailableListenerRef != null) {
            mOnLeaderboardsAvailableListenerRef.clear();
            mOnLeaderboardsAvailableListenerRef = null;
        }
    }

    /**
     * Executes the request to get active leaderboards.
     */
    void executeRequest() {
        // A cancelled request returns without notifying the controller, which already nulled its
        // own reference in cancelActiveLeaderboardsRequest.
        if (mIsRequestCancelled) {
            ViggleLog.logError(TAG, "Request has been cancelled before it starts executing.");
            return;
        }

        Context context = mContextRef != null ? mContextRef.get() : null;
        if (context == null) {
            ViggleLog.logError(TAG, "Context is not valid while executing get leaderboards request.");
            // Going through the error path also passes null to the controller, which clears its
            // in-progress request so a later getActiveLeaderboards can start a new one instead of
            // returning early.
            notifyActiveLeaderboardsFetchError(LeaderboardController.ErrorType.ERROR_GENERIC);
            return;
        }

        ViggleAPIRequestController.INSTANCE.getLeaderboards(context, this);
    }

    @Override // OnRequestFinishedListener
    public void onSuccess(Leaderboards responseObject, String responseText) {
        if (mIsRequestCancelled) {
            return;
        }

        Context context = mContextRef != null ? mContextRef.remove() : null;
        // The field is nulled after taking the context, so any later callback on this object finds
        // no context.
        mContextRef = null;
        if (context == null) {
            ViggleLog.logError(TAG, "Context is not valid when get leaderboards response is received.");
            notifyActiveLeaderboardsFetchError(LeaderboardController.ErrorType.ERROR_GENERIC);
            return;
        }

        List<Leaderboard> activeLeaderboards = responseObject.getLeaderboards();
        // An empty list counts as "no active leaderboard" rather than success, so the controller
        // receives null and the next getActiveLeaderboards call fetches again instead of serving
        // an empty cache.
        if (activeLeaderboards == null || activeLeaderboards.isEmpty()) {
            ViggleLog.w(TAG, "There are currently no leaderboards running.");
            notifyActiveLeaderboardsFetchError(LeaderboardController.ErrorType.ERROR_NO_CURRENTLY_ACTIVE_LEADERBOARD);
            return;
        }

        notifyActiveLeaderboardsAvailable(activeLeaderboards);
    }

    @Override // OnRequestFinishedListener
    public void onFailure(ErrorType errorType, PerkResponse<Leaderboards> perkResponse) {
        if (mIsRequestCancelled) {
            return;
        }

        // A 404 client error or FORCE_UPDATE means no leaderboard is running, and it returns
        // before the analytics tracking below.
        if ((ErrorType.CLIENT_ERROR == errorType && 404 == errorType.getResponseCode())
         || ErrorType.FORCE_UPDATE == errorType) {
            ViggleLog.w(TAG, "There are currently no leaderboards running.");
            notifyActiveLeaderboardsFetchError(LeaderboardController.ErrorType.ERROR_NO_CURRENTLY_ACTIVE_LEADERBOARD);
            return;
        }

        LeaderboardController.ErrorType errorTypeLocal;
        // For example, NETWORK_ERROR becomes ERROR_NO_INTERNET, while any other type, including a
        // client error other than 404, becomes ERROR_GENERIC.
        switch (errorType) {
            case SERVER_ERROR:
                errorTypeLocal = LeaderboardController.ErrorType.ERROR_HTTP;
                break;
            case NETWORK_ERROR:
                errorTypeLocal = LeaderboardController.ErrorType.ERROR_NO_INTERNET;
                break;
            default:
                errorTypeLocal = LeaderboardController.ErrorType.ERROR_GENERIC;
                break;
        }

        // The listener and controller are told before the context is checked, so the caller gets
        // the error even when the context is gone; only the logging and analytics below need the
        // context.
        notifyActiveLeaderboardsFetchError(errorTypeLocal);

        Context context = mContextRef != null ? mContextRef.remove() : null;
        mContextRef = null;
        if (context == null) {
            ViggleLog.logError(TAG, "Context is not valid when get leaderboards response is received.");
            return;
        }

        String serverResponse = null;
        if (perkResponse != null) {
            try {
                // If serialization throws JsonSyntaxException, serverResponse stays null and the
                // log and analytics text contains "null".
                serverResponse = new Gson().toJson(perkResponse);
            } catch (JsonSyntaxException e) {
                // we just tried
            }
        }

        ViggleLog.logError(TAG, "Invalid response is received from Perk. Error type: " + errorType
                + "\tResponse received: " + serverResponse);
        AnalyticsManager.getInstance(context).trackError("invalid_perk_response", "Response received for get leaderboards API: " + serverResponse, null);
    }

    /**
     * Notifies the listener that request to fetch active leaderboards is finished and new active leaderboards is now available.
     * @param activeLeaderboards The list of currently active leaderboards.
     */
    private void notifyActiveLeaderboardsAvailable(List<Leaderboard> activeLeaderboards) {
        // The reference is taken and the field nulled, so this request delivers to the listener at
        // most once.
        LeaderboardController.OnLeaderboardsAvailableListener listener = mOnLeaderboardsAvailableListenerRef != null ? mOnLeaderboardsAvailableListenerRef.remove() : null;
        mOnLeaderboardsAvailableListenerRef = null;
        if (listener != null) {
            listener.onLeaderboardsAvailable(activeLeaderboards);
        }

        // The controller is told after the listener; for a non-empty list it also sets the next
        // refresh time 30 minutes ahead.
        LeaderboardController.INSTANCE.onGetActiveLeaderboardsRequestFinished(activeLeaderboards);
    }

    /**
     * Notifies the listener that there is some error in requesting and parsing list of currently active leaderboards.
     * @param errorType The error type.
     */
    private void notifyActiveLeaderboardsFetchError(LeaderboardController.ErrorType errorType) {
        LeaderboardController.OnLeaderboardsAvailableListener listener = mOnLeaderboardsAvailableListenerRef != null ? mOnLeaderboardsAvailableListenerRef.remove() : null;
        mOnLeaderboardsAvailableListenerRef = null;
        if (listener != null) {
            listener.onLeaderboardsFetchError(errorType);
        }

        // Passing null clears the controller's cached list and leaves its refresh time unchanged,
        // so the next call refetches.
        LeaderboardController.INSTANCE.onGetActiveLeaderboardsRequestFinished(null);
    }
}
