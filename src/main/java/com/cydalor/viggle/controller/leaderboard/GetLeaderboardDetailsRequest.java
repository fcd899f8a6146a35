/*
 * Fetches one leaderboard's details by id through ViggleAPIRequestController.getLeaderboard,
 * acting as its own completion listener. LeaderboardController.getLeaderboardDetails creates a new
 * instance for each call and runs executeRequest at once; the response reaches onSuccess or
 * onFailure. Each outcome goes only to the caller's listener. Unlike the active-leaderboards
 * request, nothing is cached or reported back to the controller, so every call makes a network
 * request. The context and listener are kept in ViggleWeakReference wrappers, which are read once
 * and then nulled.
 */
package com.cydalor.viggle.controller.leaderboard;

import android.content.Context;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.model.perk.leaderboard.Leaderboard;
import com.cydalor.viggle.model.perk.leaderboard.LeaderboardData;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

/**
 * The request to get details for a leaderboard
 */
@AnonymousClassAnnotation
public class GetLeaderboardDetailsRequest implements OnRequestFinishedListener<LeaderboardData> {

    private static final String TAG = "GetLeaderboardDetailsRequest";

    private ViggleWeakReference<Context> mContextRef = null;
    /**
     * Passed unchanged to the API call; no check is made here for null or empty ids.
     */
    private final String mLeaderboardId;
    private ViggleWeakReference<LeaderboardController.OnLeaderboardDetailsAvailableListener> mOnLeaderboardDetailsAvailableListenerRef = null;
    private boolean mIsRequestCancelled = false;

    /**
     * Creates the request to get details for a leaderboard
     * @param context The context.
     * @param leaderboardId The id of the leaderboard to fetch details for.
     * @param listener The listener to be called when request is finished.
     */
    GetLeaderboardDetailsRequest(Context context, String leaderboardId, LeaderboardController.OnLeaderboardDetailsAvailableListener listener) {
        mContextRef = new ViggleWeakReference<>(context);
        mLeaderboardId = leaderboardId;
        mOnLeaderboardDetailsAvailableListenerRef = new ViggleWeakReference<>(listener);

    }

    /**
     * Executes the request to get leaderboards details.
     */
    void executeRequest() {
        if (mIsRequestCancelled) {
            ViggleLog.logError(TAG, "Request has been cancelled before it starts executing.");
            return;
        }

        Context context = mContextRef != null ? mContextRef.get() : null;
        if (context == null) {
            ViggleLog.logError(TAG, "Context is not valid while executing get leaderboard details request.");
            // With no context, no network call is made and the listener gets ERROR_GENERIC at
            // once.
            notifyActiveLeaderboardDetailsFetchError(LeaderboardController.ErrorType.ERROR_GENERIC);
            return;
        }

        ViggleAPIRequestController.INSTANCE.getLeaderboard(context, mLeaderboardId, this);
    }

    @Override // OnRequestFinishedListener
    public void onSuccess(LeaderboardData responseObject, String responseText) {
        if (mIsRequestCancelled) {
            return;
        }

        Context context = mContextRef != null ? mContextRef.remove() : null;
        // The field is nulled after taking the context, so a repeated callback finds no context.
        mContextRef = null;
        if (context == null) {
            ViggleLog.logError(TAG, "Context is not valid when get leaderboard details response is received.");
            notifyActiveLeaderboardDetailsFetchError(LeaderboardController.ErrorType.ERROR_GENERIC);
            return;
        }

        Leaderboard leaderboard = responseObject.getLeaderboard();
        // A successful response without a leaderboard is reported as a generic error. The raw
        // responseText is sent to analytics, because no parsed object is available to serialize.
        if (leaderboard == null) {
            ViggleLog.logError(TAG, "Valid data is not received from Perk in API response.");
            notifyActiveLeaderboardDetailsFetchError(LeaderboardController.ErrorType.ERROR_GENERIC);

            AnalyticsManager.getInstance(context).trackError("invalid_perk_response",
                    "Response received for get leaderboard details API: " + responseText, null);
            return;
        }

        notifyActiveLeaderboardDetailsAvailable(leaderboard);
    }

    @Override // OnRequestFinishedListener
    public void onFailure(ErrorType errorType, PerkResponse<LeaderboardData> perkResponse) {
        if (mIsRequestCancelled) {
            return;
        }

        LeaderboardController.ErrorType errorTypeLocal;
        boolean isUnexpectedError = false;
        // For example, SERVER_ERROR becomes ERROR_HTTP and NETWORK_ERROR becomes
        // ERROR_NO_INTERNET. FORCE_UPDATE maps to ERROR_GENERIC without being flagged, while every
        // unlisted type is also generic and flagged as unexpected.
        switch (errorType) {
            case SERVER_ERROR:
                errorTypeLocal = LeaderboardController.ErrorType.ERROR_HTTP;
                break;
            case NETWORK_ERROR:
                errorTypeLocal = LeaderboardController.ErrorType.ERROR_NO_INTERNET;
                break;
            case FORCE_UPDATE:
                errorTypeLocal = LeaderboardController.ErrorType.ERROR_GENERIC;
                break;
            default:
                errorTypeLocal = LeaderboardController.ErrorType.ERROR_GENERIC;
                isUnexpectedError = true;
                break;
        }

        // The listener is notified before the context is checked, so the caller learns of the
        // failure even when the context is gone.
        notifyActiveLeaderboardDetailsFetchError(errorTypeLocal);

        Context context = mContextRef != null ? mContextRef.remove() : null;
        mContextRef = null;
        if (context == null) {
            ViggleLog.logError(TAG, "Context is not valid when get leaderboard details response is received.");
            return;
        }

        String serverResponse = null;
        if (perkResponse != null) {
            try {
                // If serialization throws JsonSyntaxException, serverResponse stays null and
                // "null" appears in the tracked text.
                serverResponse = new Gson().toJson(perkResponse);
            } catch (JsonSyntaxException e) {
                // we just tried
            }
        }

        // Only unlisted error types are written to the error log.
        if (isUnexpectedError) {
            ViggleLog.logError(TAG, "Invalid response is received from Perk. Error type: " + errorType
                    + "\tResponse received: " + serverResponse);
        }

        // Runs for every failure type once a context is available, including server, network and
        // FORCE_UPDATE errors.
        AnalyticsManager.getInstance(context).trackError("invalid_perk_response", "Response received for get leaderboard details API: " + serverResponse, null);
    }

    /**
     * Notifies the listener that requested leaderboard details is available now.
     * @param leaderboard The leaderboard details.
     */
    private void notifyActiveLeaderboardDetailsAvailable(Leaderboard leaderboard) {
        // The reference is taken and the field nulled, so the listener receives at most one
        // callback from this request.
        LeaderboardController.OnLeaderboardDetailsAvailableListener listener = mOnLeaderboardDetailsAvailableListenerRef != null ? mOnLeaderboardDetailsAvailableListenerRef.remove() : null;
        mOnLeaderboardDetailsAvailableListenerRef = null;
        if (listener != null) {
            listener.onLeaderboardDetailsAvailable(leaderboard);
        }
    }

    /**
     * Notifies the listener that there is some error in fetching leaderboard details.
     * @param errorType The error type.
     */
    private void notifyActiveLeaderboardDetailsFetchError(LeaderboardController.ErrorType errorType) {
        // This shares the listener field with the success path, so whichever notification runs
        // first is the only one delivered.
        LeaderboardController.OnLeaderboardDetailsAvailableListener listener = mOnLeaderboardDetailsAvailableListenerRef != null ? mOnLeaderboardDetailsAvailableListenerRef.remove() : null;
        mOnLeaderboardDetailsAvailableListenerRef = null;
        if (listener != null) {
            listener.onLeaderboardDetailsFetchError(errorType);
        }
    }
}
