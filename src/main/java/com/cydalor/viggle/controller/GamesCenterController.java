package com.cydalor.viggle.controller;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.model.perk.game.Game;
import com.cydalor.viggle.model.perk.game.Games;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A Controller for Calling our Services API and fetching the list of games from the Server and
 * host it and return to any of the callers who are interested to know about the list of Games
 */
public enum  GamesCenterController implements OnRequestFinishedListener<Games> {
    // Expected behaviours from our Games Controller

    /*****************
     * A way to fetch the list of Active / Current games from the Server
     */
    INSTANCE;

    /************************
     * List of Errors that can be woven into the logic via our Controller
     */
    public enum ErrorType {
        ERROR_NO_INTERNET,
        ERROR_HTTP,
        ERROR_NO_CURRENTLY_ACTIVE_GAMES,
        ERROR_GENERIC
    }


    /**************
     * Interface for the clients who expect game server results as a Positive / Negative Feedback
     *
     */
    public interface OnGamesAvailableListener{
        /***********
         * We have some good news to notify that the server response is good and we available for interested callers
         * @param games List of Currently active games
         */
        void onGamesAvailable(List<Game> games);
        /*************
         * The games could not be fetched
         * @param errorType - Purpose of Error which our caller might happen to find useful
         */
        void onGamesFetchError(ErrorType errorType);
    }

    /**
     * A temporary storage for our Active Games so that everyone need not make a call to
     * Get the list from the server and just receive whatever list is fetched from the server
     * and just require a refresh whenever the data is too old to be used or
     * the list values are null
     */
    private List<Game> mActiveGames = null;
    /**
     * A Hook back to the client who is listening for the response from the game server
     */
    private ViggleWeakReference<OnGamesAvailableListener> mOnGamesAvailableListenerRef = null;
    /**
     * A Flag for indicating if the request is in progress so that clients can not request multiple
     * copies of the same data
     */
    private boolean mIsActiveGamesRequestInProgress = false;
    /**
     * To determine next time the active games should be refreshed.
     */
    private Calendar mNextRefreshTime = null;

    /**
     * Fetches the list of active games, either from the cache or from the server.
     * @param context The Context used to access the calling API
     * @param forceRefresh True to force a fresh fetch from the server, false to use
     *                     the cached games while they are still valid
     * @param onGamesAvailableListener The listener notified about the result
     * @see OnGamesAvailableListener#onGamesAvailable(List)
     * @see OnGamesAvailableListener#onGamesFetchError(ErrorType)
     */
    public void getActiveGames(Context context,
                               boolean forceRefresh,
                               OnGamesAvailableListener onGamesAvailableListener){
        // With a valid cache the listener is answered at once and not stored; a listener already
        // waiting on an in-flight request stays in place.
        if(!shouldUpdateActiveGames(forceRefresh)){
            /**
             * The Games {@link #mActiveGames} are the most current and hence
             * we return it as requested by the client
             */
            onGamesAvailableListener.onGamesAvailable(mActiveGames);
            return;
        }
        /**
         * We are done with the old client that was waiting for the old response in the
         * context of the previous call and so clearing that
         */
        clearGamesAvailableListener();
        // Only one listener is kept. A new caller replaces any earlier one, even while a request
        // is in flight, so the earlier caller never gets a callback.
        mOnGamesAvailableListenerRef = new ViggleWeakReference<>(onGamesAvailableListener);
        // The in-flight request reports to the listener just stored.
        if(mIsActiveGamesRequestInProgress){
            // If there is a pending request for the getActiveGames() API call
            // Then it doesn't make much of a sense to make concurrent calls to the API
            return;
        }
        // No pending request, so fire a new one
        mIsActiveGamesRequestInProgress = true;
        ViggleAPIRequestController.INSTANCE.getGames(context, this);
    }

    /**
     * Determines whether the active games need to be fetched again from the server: when the
     * client forces it, when there are no valid cached games, or when the next refresh time
     * is unknown or has passed.
     * @param forceRefresh True if the client wants the latest available values from the server
     * @return {@code true} if you want to go and break the logic and get new values from the REST API
     * {@code false} if the cached values can be used
     * @see #mActiveGames
     */
    private boolean shouldUpdateActiveGames(boolean forceRefresh){
        // Means that the client wants the latest values which means client does not care about
        // the values so long as it has to go to the server ; it is mainly used for manual refresh
        // of the games
        if(forceRefresh){
            return true;
        }
        if(!areActiveGamesValid(mActiveGames)){
            // Either the Previous call to the Active Games failed or
            // returned no games
            return true;
        }
        if(mNextRefreshTime == null){
            return true;
        }
        // before() is strict, so a refresh time equal to now still counts as valid.
        return mNextRefreshTime.before(Calendar.getInstance(Locale.getDefault()));
    }

    /**
     * A simple coordinator which allows us to determine if the list of active games
     * fetched from the REST API call is actually valid or not
     * @param activeGames The list of active games which needs to be checked for validity
     * @return {@code false} if the list is {@code null} or empty, {@code true} otherwise
     */
    private boolean areActiveGamesValid(List<Game> activeGames){
        return !(activeGames == null || activeGames.isEmpty());
    }

    /***********
     * A method which enables you to cancel / terminate any running api calls from fetching
     * the active games in the context of the application we are working with!
     */
    public void cancelActiveGamesRequest(){
        // Only the listener and the flag are cleared. A response that still arrives updates the
        // cache through onSuccess but has no one to notify, and a new getActiveGames call can
        // start a second request meanwhile.
        clearGamesAvailableListener();
        mIsActiveGamesRequestInProgress = false;
    }
    /*****
     * Clears ALL THE DATA which is cached in this Controller
     */
    public void clearData(){
        clearGamesAvailableListener();
        mActiveGames = null;
        mOnGamesAvailableListenerRef = null;
        mIsActiveGamesRequestInProgress = false;
        mNextRefreshTime = null;
    }

    /**********
     * Clears the callback reference which was previously set to be invoked when the server response
     * gets back to us
     */
    private void clearGamesAvailableListener(){
        if(mOnGamesAvailableListenerRef != null) {
            mOnGamesAvailableListenerRef.clear();
            mOnGamesAvailableListenerRef = null;
        }
    }

    /******
     * How do we know if a particular game is running or not ????
     * Time Based Algorithmic Implementation to actually figure out what are the Current Values
     * @param game The game just-for-you to be tested for the running state
     * @return True if it is running state
     * False if for some reason there is no start time or end time OR the Current time does not fall
     * in between the start and end time of the particular game
     */
    public boolean isGameCurrentlyRunning(Game game){
        Date gameStartTime = game.getStartTime();
        Date gameEndTime = game.getEndTime();
        Date currentTime = new Date();
        // Both bounds are exclusive and both times must be present. At exactly the start or end
        // time, or with either time null, the game is not running.
        return (gameStartTime != null && currentTime.after(gameStartTime)
                && gameEndTime != null && currentTime.before(gameEndTime));
    }

    /**
     * Get the next refresh time for the active Games to be cached. The default value is just 30 minutes
     * @param games List of games from which refresh time needs to be calculated.
     * @return {@link Calendar} time at which the active games cached expire.
     */
    private Calendar getNextTimeSlotForRefresh(List<Game> games){
        Calendar finalRefreshTime = Calendar.getInstance(Locale.getDefault());
        finalRefreshTime.add(Calendar.MINUTE, MAX_CACHING_TIME_IN_MINUTES);
        // get the current time, compare the game start times from it and get Calendar time according to it.
        Date currentTime = new Date();
        // The cache expires at the start of the first game, in list order, that starts after now
        // and before the 30-minute mark. Example: now 10:00, games starting 10:20 then 10:10 give
        // a refresh at 10:20; with no such game it stays at 10:30.
        for(Game game : games) {
            Date gameStartTime = game.getStartTime();
            if(gameStartTime != null && gameStartTime.after(currentTime) && gameStartTime.before(finalRefreshTime.getTime())){
                finalRefreshTime.setTime(gameStartTime);
                return finalRefreshTime;
            }
        }
        return finalRefreshTime;
    }

    @Override
    public void onSuccess(Games response, String url) {
        /** The web service has handed over the value for the active games so we need to update our
         * values in this instance
         */
        List<Game> activeGames = response.getGames();
        // Before updating it and circulating across everywhere we need to take care
        // that all of it is cleaned up
        if(activeGames != null && !activeGames.isEmpty()) {
            // Filters the response list in place: null games and games with neither an episode id
            // nor a show id are removed.
            Iterator<Game> gamesIterator = activeGames.iterator();
            while(gamesIterator.hasNext()) {
                Game game = gamesIterator.next();
                if(game == null) {
                    gamesIterator.remove();
                    continue;
                }
                if(TextUtils.isEmpty(game.getEpisodeId())
                        && TextUtils.isEmpty(game.getShowId())) {
                    // Drop games that have neither an episode nor a show
                    gamesIterator.remove();
                }
            }
            // If filtering removes every game, the empty list is cached and delivered through
            // onGamesAvailable rather than as an error. areActiveGamesValid then rejects it, so
            // the next call fetches again.
            mActiveGames = activeGames;
            notifyActiveGamesAvailable(mActiveGames);
            mNextRefreshTime = getNextTimeSlotForRefresh(mActiveGames);
        } else {
            // A null or empty response keeps the previous cache and refresh time.
            notifyActiveGamesFetchError(ErrorType.ERROR_NO_CURRENTLY_ACTIVE_GAMES);
        }
    }

    /**
     * Notifies the listener about the list of active games which are fetched from the Server
     * and clears the listener reference
     * @param games List of Active Game Objects that are currently in the context of the service API
     *              call
     */
    private void notifyActiveGamesAvailable(List<Game> games) {
        // The stored listener is notified at most once, because the reference is dropped right
        // after the call; if get() returns null, nobody is notified.
        mIsActiveGamesRequestInProgress = false;
        OnGamesAvailableListener gamesAvailableListener = mOnGamesAvailableListenerRef != null ?
                mOnGamesAvailableListenerRef.get() : null;
        if(gamesAvailableListener != null) {
            gamesAvailableListener.onGamesAvailable(games);
        }
        clearGamesAvailableListener();
    }

    /**
     * Notifies the listener about the error and then drops the reference to the client object
     * so that it does not leak
     * @param errorType - Type of error which client might need to handle differently
     */
    private void notifyActiveGamesFetchError(ErrorType errorType) {
        mIsActiveGamesRequestInProgress = false;
        OnGamesAvailableListener onGamesAvailableListener = mOnGamesAvailableListenerRef != null ?
                mOnGamesAvailableListenerRef.get() : null;
        if(onGamesAvailableListener != null) {
            onGamesAvailableListener.onGamesFetchError(errorType);
        }
        clearGamesAvailableListener();
    }

    @Override
    public void onFailure(com.jalsafen.request.ErrorType errorType, PerkResponse<Games> response) {
        // Map the request error to the error reported to the client
        ErrorType outStandingError = ErrorType.ERROR_GENERIC;
        // Error types with no case here stay ERROR_GENERIC.
        switch (errorType){
            case NETWORK_ERROR:
                // So the client can always ask her users to check network connection
                outStandingError = ErrorType.ERROR_NO_INTERNET;
                break;
            case SERVER_ERROR:
                outStandingError = ErrorType.ERROR_HTTP;
                break;
            case CLIENT_ERROR: // 4xx error
                // A 404 means there are no active games, anything else is a generic error
                outStandingError = ErrorType.ERROR_GENERIC;
                if(errorType.getResponseCode() == 404){
                    outStandingError = ErrorType.ERROR_NO_CURRENTLY_ACTIVE_GAMES;
                }
                break;
            // FORCE_UPDATE is reported the same way as a 404: no currently active games.
            case FORCE_UPDATE:
                outStandingError = ErrorType.ERROR_NO_CURRENTLY_ACTIVE_GAMES;
        }
        notifyActiveGamesFetchError(outStandingError);
    }

    /**
     * The time interval in minutes after which the cache is marked as stale.
     * After that the active games are fetched again from the Services API
     */
    private static final int MAX_CACHING_TIME_IN_MINUTES = 30;

}
