package com.cydalor.viggle.controller.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.model.TwitterUserVApp;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.util.ViggleLog;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.services.StatusesService;

import retrofit2.Call;

/**
 * This singleton class provides the helper methods to authorize user account and
 * update the user's tweet status. This singleton class can be used to access the user's Twitter
 * account and perform operations on it like, get basic information of user and
 * post a status update.
 */
public enum TwitterController {
    
    /**
     * Enum singleton, so the auth client and pending callback are shared by all callers, and only
     * one authorization is tracked at a time.
     */
    INSTANCE;

    // Constants for application
    public static final String EXTRA_KEY_TWITTER_AUTHENTICATION_URL = "twitter_authentication_url";
    public static final int REQUEST_CODE_TWITTER_AUTHENTICATION = 140;
    public static final String TWITTER_AUTHORIZATION_CALLBACK_URL = "viggleapp://com.cydalor.viggle.twitter.authorization";
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    // Private constants
    private static final String TAG = "TwitterController";

    // To indicate the current Twitter action
    private enum TwitterAction {
        TWITTER_ACCESS_AUTHORIZATION,
        TWITTER_STATUS_UPDATE
    }

    // To keep track of errors in Twitter requests
    public enum ErrorType {
        INVALID_TWITTER_OBJECT,
        INVALID_TWITTER_ACCESS,
        TWITTER_ACCESS_NOT_AUTHORIZED,
        OTHER
    }

    // ActionListener to notify caller of the result
    public interface ActionListener {
        void onSuccess();
        void onFailure(ErrorType errorType, String errorMessage);
    }

    // Twitter data member to perform Twitter operations
    private TwitterAuthClient mTwitterAuthClient = null;
    private SessionAuthenticationCallback mSessionAuthenticationCallback = null;

    /**
     * Empty private constructor for singleton class.
     */
    private TwitterController() {
    }

    /**
     * Clears the locally stored data.
     */
    public void clearData() {
        // Only the active session is cleared; unlike unlinkTwitterAccount, the saved screen name
        // is kept.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * This method returns the screen name of logged in twitter user.
     * If current session is not valid for Twitter then screen name previously
     * saved in shared preferences will be returned.
     * 
     * @param applicationContext Application context to read user prefs for Twitter screen name.
     * @return The screen name of logged in twitter user.
     * Returns null when twitter is not authorized for this user.
     */
    public String getScreenName(Context applicationContext) {
        TwitterSession twitterSession = getActiveTwitterSession();
        if (null == twitterSession) {
            ViggleLog.d(TAG, "There is no active Twitter session that's why we cannot return the information of logged in Twitter account.");
            // The saved name is read only while the app user is signed in; otherwise null is
            // returned.
            return readScreenNamePreferences(applicationContext);
        }

        // A live session always wins over the saved name, even when its token has expired.
        return twitterSession.getUserName();
    }

    /**
     * This method returns only single Twitter user currently logged in or authorized.
     * Not required to return the list of all Twitter users, authorized before. This method
     * will check auth token retrieved from active Twitter session object. If auth token will
     * just be invalid then this method will return null.
     * 
     * @return Reference of Twitter user object if user is signed in. Returns null if user
     * is not authorized.
     */
    public TwitterUserVApp getTwitterUser() {
        TwitterSession twitterSession = getActiveTwitterSession();
        if (null == twitterSession) {
            ViggleLog.d(TAG, "There is no active Twitter session that's why we cannot return the information of logged in Twitter account.");
            return null;
        }

        TwitterAuthToken authToken = twitterSession.getAuthToken();
        // An expired token counts the same as no session, so no user is built.
        if (null == authToken || authToken.isExpired()) {
            ViggleLog.logError(TAG, "Auth token associated with active session is not valid.");
            return null;
        }

        // The numeric user id is stored as a decimal string, e.g. 12345L becomes "12345".
        TwitterUserVApp user = new TwitterUserVApp(
                authToken.token,
                authToken.secret,
                twitterSession.getUserName(),
                Long.toString(twitterSession.getUserId())
        );

        return user;
    }

    /**
     * This method checks whether the user has authorized Twitter or not.
     * 
     * @return true if user has authorized Twitter, false otherwise.
     */
    public boolean hasUserAuthorizedTwitter() {
        TwitterSession twitterSession = getActiveTwitterSession();
        if (null == twitterSession) {
            return false;
        }

        TwitterAuthToken authToken = twitterSession.getAuthToken();
        // Uses the same rules as getTwitterUser, so this is true exactly when that method returns
        // a user.
        if (null == authToken || authToken.isExpired()) {
            return false;
        }

        return true;
    }

    /**
     * This method starts Twitter authorization.
     * Successful request will provide access token and secret, which will
     * create a session.
     * 
     * @param activityContext Activity from which authorization is started.
     * @param actionListener Listener for action result
     */
    public void linkTwitterAccount(Activity activityContext, ActionListener actionListener) {
        // Each call replaces the client and callback, so only the latest authorization is tracked.
        // onActivityResult always routes to whichever pair is current.
        mTwitterAuthClient = new TwitterAuthClient();
        mSessionAuthenticationCallback = new SessionAuthenticationCallback(
                activityContext,
                TwitterAction.TWITTER_ACCESS_AUTHORIZATION,
                actionListener);
        mTwitterAuthClient.authorize(activityContext, mSessionAuthenticationCallback);
    }

    /**
     * This method is called from containing activity when Twitter authentication
     * process has been finished.
     * 
     * @param activity the activity that is authorizing this account.
     * @param requestCode The request code for the activity request
     * @param resultCode The result code from the completed activity
     * @param data The intent data resulting from the completed activity
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Both success and failure reset the auth client, so a result that arrives after either of
        // them, or with no authorization started, lands here. The pending callback is failed so
        // its listener is not left waiting.
        if (null == mTwitterAuthClient) {
            ViggleLog.logError(TAG, "Twitter auth client is not valid, that's why Twitter authentication cannot be completed.");

            // Notify the pending callback that authentication cannot be completed.
            if (null != mSessionAuthenticationCallback) {
                mSessionAuthenticationCallback.failure(new TwitterException(activity.getString(R.string.error_twitter_session_not_valid_for_authentication)));
            }

            return;
        }

        // Update context in the callback so that it refers to the current activity.
        if (null == mSessionAuthenticationCallback) {
            ViggleLog.logError(TAG, "Session authentication callback is not valid. So, we cannot update context in the callback.");
        } else {
            // The activity that receives the result may not be the one that started authorization,
            // so the callback is pointed at this one before the result is delivered.
            mSessionAuthenticationCallback.updateContext(activity);
            // Dropped here, before the result is passed on, so the callback now reaches only the
            // auth client's pending request. A later result with no auth client then finds no
            // callback and notifies nobody a second time.
            mSessionAuthenticationCallback = null;
        }

        // Pass the result on to the Twitter auth client.
        mTwitterAuthClient.onActivityResult(
                requestCode,
                resultCode,
                data);
    }

    /**
     * This method clear twitter user information from shared preferences and removes active Twitter session.
     * 
     * @param applicationContext Application context to read user prefs for Twitter screen name.
     */
    public void unlinkTwitterAccount(Context applicationContext) {
        // The preferences are removed first and only while the app user is signed in. The session
        // is cleared in every case.
        deleteUserPreferences(applicationContext);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * This method deletes user's Twitter screen name from Shared preferences.
     * 
     * @param applicationContext Application context to read user prefs for Twitter screen name.
     */
    private void deleteUserPreferences(Context applicationContext) {
        // Without a valid app sign-in the saved screen name is left in place.
        if (!AuthenticationController.INSTANCE.isAuthenticationSessionValid(applicationContext)) {
            ViggleLog.logError(TAG, "User is not signed in, that's why cannot unlink user's Twitter account from shared preferences.");
            return;
        }

        PreferencesController.UserStringPreferences.TWITTER_SCREEN_NAME.delete(applicationContext);
    }

    /**
     * This method returns the active Twitter session.
     * 
     * @return Active Twitter session instance if available, null otherwise.
     */
    private TwitterSession getActiveTwitterSession() {
        TwitterCore twitter = TwitterCore.getInstance();
        if (null == twitter) {
            ViggleLog.logError(TAG, "Twitter core is not initialized yet, that's why cannot fetch active twitter session");
            return null;
        }

        SessionManager<TwitterSession> sessionManager = twitter.getSessionManager();
        if (null == sessionManager) {
            ViggleLog.i(TAG, "Session manager is not initialized yet, that's why cannot fetch active twitter session.");
            return null;
        }

        // Null when no Twitter user has logged in.
        return sessionManager.getActiveSession();
    }

    /**
     * This method notifies caller that Twitter request is failed.
     * 
     * @param errorType Type of Twitter request error
     * @param errorMessage Error message from request
     * @param actionListener Listener for action result
     */
    private void notifyErrorForTwitterRequest(ErrorType errorType, String errorMessage, ActionListener actionListener) {
        // A null listener is allowed; the error is then dropped silently.
        if (null != actionListener) {
            actionListener.onFailure(errorType, errorMessage);
        }
    }

    /**
     * This method notifies caller that Twitter request is succeeded.
     * 
     * @param actionListener Listener for action result.
     */
    private void notifySuccessForTwitterRequest(ActionListener actionListener) {
        // A null listener is allowed; the success is then dropped silently.
        if (null != actionListener) {
            actionListener.onSuccess();
        }
    }

    /**
     * This method reads user's Twitter screen name from shared preferences.
     * 
     * @param applicationContext Application context to read user prefs for Twitter screen name.
     * @return User Twitter screen name if available.
     */
    private String readScreenNamePreferences(Context applicationContext) {
        if (!AuthenticationController.INSTANCE.isAuthenticationSessionValid(applicationContext)) {
            ViggleLog.logError(TAG, "User is not signed in, that's why cannot read user's Twitter account from shared preferences.");
            return null;
        }

        return PreferencesController.UserStringPreferences.TWITTER_SCREEN_NAME.getValue(applicationContext);
    }

    /**
     * This method saves user's Twitter screen name in shared preferences.
     * 
     * @param applicationContext Application context to read user prefs for Twitter screen name.
     * @param screenName User Twitter screen name
     */
    private void saveScreenNamePreferences(Context applicationContext, String screenName) {
        // Without a valid app sign-in nothing is saved, so getScreenName has no fallback later.
        if (!AuthenticationController.INSTANCE.isAuthenticationSessionValid(applicationContext)) {
            ViggleLog.logError(TAG, "User is not signed in, that's why cannot save user's Twitter account from shared preferences.");
            return;
        }

        PreferencesController.UserStringPreferences.TWITTER_SCREEN_NAME.setValue(applicationContext, screenName);
    }

    /**
     * This method updates tweet status using Twitter service.
     * 
     * @param applicationContext Application context to read user prefs for Twitter screen name.
     * @param tweetStatus Status to be updated
     * @param actionListener Listener for action result
     */
    private void updateStatus(Context applicationContext, String tweetStatus, ActionListener actionListener) {
        try {
            TwitterCore twitterCore = TwitterCore.getInstance();
            if (null == twitterCore) {
                ViggleLog.logError(TAG, "Twitter API is not initialized properly.");
                // No message is given for these setup errors; the listener gets a null
                // errorMessage.
                notifyErrorForTwitterRequest(ErrorType.INVALID_TWITTER_OBJECT, null, actionListener);
                return;
            }

            TwitterApiClient twitterApiClient = twitterCore.getApiClient();
            if (null == twitterApiClient) {
                ViggleLog.logError(TAG, "Twitter API client is not initialized properly.");
                notifyErrorForTwitterRequest(ErrorType.INVALID_TWITTER_OBJECT, null, actionListener);
                return;
            }

            StatusesService statusesService = twitterApiClient.getStatusesService();
            if (null == statusesService) {
                ViggleLog.logError(TAG, "Twitter status API is not initialized properly.");
                notifyErrorForTwitterRequest(ErrorType.INVALID_TWITTER_OBJECT, null, actionListener);
                return;
            }

            // Fire status update call with Twitter when all of above scenarios are satisfied.
            Call<Object> statusUpdateCall = statusesService.update(
                    tweetStatus,
                    null,
                    false,
                    null,
                    null, 
                    null,
                    null,
                    null,
                    null);

            // Only the status text is sent; all optional fields are null or false. The request
            // runs asynchronously, and the listener is notified from TweetStatusUpdateCallback,
            // not from this method.
            statusUpdateCall.enqueue(new TweetStatusUpdateCallback(applicationContext, actionListener));
        } catch(IllegalStateException e) {
            ViggleLog.logErrorWithCause(TAG, "Unauthenticated Twitter session that's why cannot update tweet status.", e);
            notifyErrorForTwitterRequest(ErrorType.TWITTER_ACCESS_NOT_AUTHORIZED, e.getMessage(), actionListener);
        }
    }

    /**
     * This callback class will be called when authentication is completed with Twitter.
     */
    private class SessionAuthenticationCallback extends Callback<TwitterSession> {

        // Private data members
        private final TwitterAction mTwitterAction;
        /**
         * Set only for TWITTER_STATUS_UPDATE and null for every other action.
         */
        private final String mTweetStatus;
        private ViggleWeakReference<Context> mContextRef = null;
        private ActionListener mActionListener = null;

        /**
         * Initializes necessary data members in inner class in order to accept and process callbacks.
         * 
         * @param context Context to read user prefs for Twitter screen name.
         * @param twitterAction Action for which Twitter authentication is being done.
         * @param tweetStatus Status to tweet after access authorization, cannot be null in case of TWITTER_STATUS_UPDATE.
         * @param actionListener Listener for action result.
         */
        SessionAuthenticationCallback(Context context, TwitterAction twitterAction, String tweetStatus, ActionListener actionListener) {
            // With no action the context reference and listener stay null, so neither callback
            // method notifies anyone.
            if (null == twitterAction) {
                ViggleLog.logError(TAG, "Twitter acton cannot be invalid.");
                mTwitterAction = null;
                mTweetStatus = null;
                mActionListener = null;
                return;
            }

            mTwitterAction = twitterAction;
            if (TwitterAction.TWITTER_STATUS_UPDATE == mTwitterAction) {
                // An empty status is only logged; it is still stored and used for the update.
                if (TextUtils.isEmpty(tweetStatus)) {
                    ViggleLog.logError(TAG, "Tweet status cannot be invalid.");
                }
                mTweetStatus = tweetStatus;
            } else {
                mTweetStatus = null;
            }

            mContextRef = new ViggleWeakReference<Context>(context);
            mActionListener = actionListener;
        }

        /**
         * Initializes necessary data members in inner class in order to accept and process callbacks.
         * This is internally called from constructor with full constructor.
         *
         * @param context Context to read user prefs for Twitter screen name.
         * @param twitterAction Action for which Twitter authentication is being done.
         * @param actionListener Listener for action result.
         */
        SessionAuthenticationCallback(Context context, TwitterAction twitterAction, ActionListener actionListener) {
            // linkTwitterAccount uses this form, so the status is null on that path.
            this(context, twitterAction, null, actionListener);
        }

        /**
         * This method is for updating the current context in Twitter auth client callback.
         * 
         * @param context Context to read user prefs for Twitter screen name.
         */
        void updateContext(Context context) {
            // The old reference is released first, so only the newest context is held.
            if (null != mContextRef) {
                mContextRef.clear();
                mContextRef = null;
            }
            mContextRef = new ViggleWeakReference<Context>(context);
        }

        /**
         * Callback method that is called in case Twitter authentication is successful.
         * 
         * @param result The fully deserialized data object.
         */
        @Override
        public void success(Result<TwitterSession> result) {
            // Reset auth client as it is no longer needed until next authentication
            // request.
            mTwitterAuthClient = null;

            // Retrieve current application's context to access shared preference
            // while updating Twitter screen name.
            Context context = null;
            if (null != mContextRef) {
                // The context may already be gone by the time authentication returns, so every
                // later use checks for null.
                context = mContextRef.remove();
            }
            mContextRef = null;

            // Data is invalid or empty i.e. it indicates failure.
            if (null == result || null == result.data) {
                ViggleLog.logError(TAG, "Result from Twitter callback is null. That's why we cannot authenticate session.");

                // The error text is localized only when the context is still available; otherwise
                // null is sent.
                if (null != mActionListener) {
                    String error = null;
                    if (null != context) {
                        error = context.getString(R.string.error_twitter_updating_session);
                    }

                    notifyErrorForTwitterRequest(ErrorType.INVALID_TWITTER_ACCESS, error, mActionListener);
                    // Each listener is cleared after its one notification, so a callback never
                    // reports twice.
                    mActionListener = null;
                }

                return;
            }

            // If data is valid and indicates success then continue with required operation
            // of tweet.
            switch (mTwitterAction) {
            case TWITTER_ACCESS_AUTHORIZATION:
                // Authorization alone needs no further request, so success is reported right away.
                if (null != mActionListener) {
                    // As token is valid in this case, call update listener in case of
                    // TWITTER_ACCESS_AUTHORIZATION is used and active session is updated successfully.
                    notifySuccessForTwitterRequest(mActionListener);
                    mActionListener = null;
                }
                break;
            case TWITTER_STATUS_UPDATE:
                // A null context is still passed on. The tweet is attempted, but a failure message
                // cannot then be localized.
                if (null == context) {
                    ViggleLog.logError(TAG, "Context is not available, that's why tweet may fail.");
                }
                // Execute next step to update status of Tweet
                updateStatus(context, mTweetStatus, mActionListener);
                // Ownership of the listener passes to updateStatus, which reports success or
                // failure later. Clearing it here keeps this callback from also reporting.
                mActionListener = null;
                break;
            }

            // Save Twitter screen name in shared preferences.
            if (null == context) {
                ViggleLog.logError(TAG, "Context is not available, that's why cannot save screen name.");
            } else {
                // The screen name is saved after every successful authorization, whatever the
                // action, but only while the context is alive and the app user is signed in.
                saveScreenNamePreferences(context, result.data.getUserName());
            }
        }

        /**
         * Callback method that is called in case Twitter authentication is failed.
         * 
         * @param e The TwitterException.
         */
        @Override
        public void failure(TwitterException e) {
            // Reset Twitter auth client reference.
            mTwitterAuthClient = null;

            // Release the context reference.
            if (null != mContextRef) {
                // Released because no later step needs the context after a failed authentication.
                mContextRef.clear();
                mContextRef = null;
            }

            // Notify action callback that Twitter authentication is failed.
            if (null != mActionListener) {
                // The exception message may be null, and it is passed to the listener unchanged.
                notifyErrorForTwitterRequest(ErrorType.INVALID_TWITTER_ACCESS, e.getMessage(), mActionListener);
                mActionListener = null; 
            }
        }
    }

    /**
     * This callback class will be called when tweet status is updated.
     */
    private class TweetStatusUpdateCallback extends Callback<Object> {

        private ViggleWeakReference<Context> mContextRef = null;
        private ActionListener mActionListener = null;

        /**
         * This constructor initializes necessary data members in inner class in
         * order to accept and process callbacks.
         * 
         * @param context Context to get string value for error message.
         * @param actionListener Listener for action result.
         */
        TweetStatusUpdateCallback(Context context, ActionListener actionListener) {
            mContextRef = new ViggleWeakReference<Context>(context);
            mActionListener = actionListener;
        }

        /**
         * Callback method that is called in case tweet status updation is
         * successful.
         * 
         * @param result The fully deserialized data object.
         */
        @Override
        public void success(Result<Object> result) {
            // Notify that status of tweet is updated successfully.
            if (null != mActionListener) {
                // Reported before the context is released; success needs no context.
                notifySuccessForTwitterRequest(mActionListener);
                mActionListener = null;
            }

            // Remove context as it is not required if tweet status request is
            // completed successfully.
            if (null != mContextRef) {
                mContextRef.clear();
                mContextRef = null;
            }
        }

        /**
         * Callback method that is called in case tweet updation is failed.
         * 
         * @param e The TwitterException.
         */
        @Override
        public void failure(TwitterException e) {
            // Retrieve current application's context to get string value for error
            // message.
            Context context = null;
            if (null != mContextRef) {
                // Taken once, since this is the last use of the reference.
                context = mContextRef.remove();
            }
            mContextRef = null;

            // Notify action callback that tweet updating failed.
            if (null != mActionListener) {
                String message = e.getMessage();
                // Replace an error message starting with "403" by a localized message.
                if (null != message && message.startsWith("403") && null != context) {
                    message = context.getString(R.string.error_twitter_tweet_duplicate);
                }

                notifyErrorForTwitterRequest(ErrorType.OTHER, message, mActionListener);
                mActionListener = null;
            }
        }
    }
}
