/*
 * Runs a three-legged OAuth sign-in against Twitter through twitter4j, then posts status updates
 * with the access token it gets. One static Twitter client is shared by every instance. The first
 * constructor call builds it and loads any token pair saved in shared preferences. logIn fetches a
 * request token and opens the browser. The callback intent must then be passed to onNewIntent on
 * the same instance, which exchanges the verifier for an access token, stores it and reports to
 * the listener. logOut clears both the client token and the stored pair, and tweet posts only
 * while a stored pair exists.
 */
package com.cydalor.viggle.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import org.apache.commons.lang3.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterUtility
{
    private final String TAG = "TwitterUtility";

    /**
     * Consumer credentials are applied once to the shared client in the constructor, and every
     * request the client signs uses them.
     */
    private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Shared by all instances, so a token set by any one of them (on login, restore or logout) is
     * seen by all; it is created lazily under twitterLock.
     */
    private static Twitter twitter = null;
    private static Object twitterLock = new Object();

    // Preference Constants
    private final String TWITTER_SHARED_PREF_AUTH_TOKEN = "TwitterAuthToken";
    /**
     * Preference keys for the access token and its secret; isLoggedIn counts the user as signed in
     * only when both values are non-blank.
     */
    private final String TWITTER_SHARED_PREF_AUTH_SECRET = "TwitterAuthSecret";

    /**
     * Request token from the latest logIn call on this instance, read by onNewIntent; unlike the
     * client, it is not shared.
     */
    private RequestToken requestToken = null;
    /**
     * Set by logIn and cleared once onNewIntent has reported, so an intent that arrives with no
     * pending login is ignored.
     */
    private TwitterListener logInListener = null;

    private Context applicationContext = null;

    public TwitterUtility(Context context)
    {
        applicationContext = context;

        // The lock stops two threads constructing at once from both building a client; only the
        // first builds it and restores the saved token, and later instances reuse it as it is.
        synchronized (twitterLock)
        {
            if (twitter == null)
            {
                twitter = new TwitterFactory().getInstance();
                twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
                recoverTwitterAuthentication();
            }
        }
    }

    /**
     * Starts sign-in: a background task requests a request token for activityCallbackUrl and opens
     * the returned authentication URL in a browser. Success here only means the page was opened;
     * the final result comes from onNewIntent. This method calls the listener only on failure.
     */
    public void logIn(final Activity activity, final String activityCallbackUrl, final TwitterListener listener)
    {
        logInListener = listener;

        AsyncTask<Void, Void, Boolean> getTwitterLoginUrl = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                boolean didLoginSucceed = false;

                try
                {
                    // The request token is held per instance. The callback must reach this same
                    // instance, because onNewIntent exchanges this token. A stale access token
                    // left on the shared client would make the library refuse the request.
                    twitter.setOAuthAccessToken(null);
                    requestToken = twitter.getOAuthRequestToken(activityCallbackUrl);
                    String authUrl = requestToken.getAuthenticationURL();

                    // Set once the token and URL are in hand, so a TwitterException from the token
                    // request is the only caught path that returns false.
                    didLoginSucceed = true;
                    // Open the Twitter authentication page
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
                    // NEW_TASK lets the browser run in its own task, and the negative request code
                    // means no result comes back to the activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    activity.startActivityForResult(intent, -1);
                }
                catch (TwitterException e)
                {
                    e.printStackTrace();
                    // Clears the client token and the stored pair, so a failed attempt leaves the
                    // user logged out.
                    logOut();
                }

                return didLoginSucceed;
            }

            @Override
            protected void onPostExecute(Boolean success)
            {
                // On success nothing is reported here; the listener waits for onNewIntent.
                if (!success)
                {
                    listener.onFailure("Twitter Login Failed");
                }
            }
        };

        getTwitterLoginUrl.execute();
    }

    /**
     * Reads only the stored preferences, not the client, so the answer stays true across restarts
     * once a pair has been saved.
     */
    public boolean isLoggedIn()
    {
        SharedPreferences preferences = PreferencesUtil.getSharedPreferences(applicationContext);
        String token = preferences.getString(TWITTER_SHARED_PREF_AUTH_TOKEN, null);
        String secret = preferences.getString(TWITTER_SHARED_PREF_AUTH_SECRET, null);
        return StringUtils.isNotBlank(token) && StringUtils.isNotBlank(secret);
    }

    /**
     * Completes sign-in from the callback intent. The URI's oauth_verifier query parameter is
     * exchanged, together with the pending request token, for an access token that is set on the
     * shared client and saved. For example, a callback ending in ?oauth_token=a&oauth_verifier=b
     * uses b. A null intent fails at once. A missing URI or a blank verifier fails without logging
     * out, and any exception during the exchange logs out.
     */
    public void onNewIntent(final Intent intent)
    {
        // With no pending logIn, the intent is ignored.
        if (logInListener != null)
        {
            if (intent == null)
            {
                logInListener.onFailure("Failed to login due to intent == null.");
                logInListener = null;
                return;
            }

            AsyncTask<Void, Void, Boolean> accessTokenTask = new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected Boolean doInBackground(Void... params)
                {
                    boolean success = false;
                    Uri uri = intent.getData();

                    try
                    {
                        if (uri != null)
                        {
                            String verifier = uri.getQueryParameter("oauth_verifier");
                            if (StringUtils.isNotBlank(verifier))
                            {
                                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                                twitter.setOAuthAccessToken(accessToken);

                                saveTwitterAuthentication(accessToken);
                                success = true;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        logOut();
                    }

                    return success;
                }

                @Override
                protected void onPostExecute(Boolean result)
                {
                    if (result)
                    {
                        // The social-connect event is posted before the listener hears of success.
                        EventUploader.postSocialConnectEvent(EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_TWITTER_LOGIN);
                        logInListener.onSuccess();
                    }
                    else
                    {
                        logInListener.onFailure("Failed Twitter Login");
                    }

                    // Cleared after reporting so this login is not reported twice.
                    logInListener = null;
                }
            };

            accessTokenTask.execute();
        }
    }

    /**
     * Clears the token on the shared client, which affects every instance, and removes both stored
     * keys with a synchronous commit.
     */
    public void logOut()
    {
        twitter.setOAuthAccessToken(null);
        PreferencesUtil.getSharedPreferencesEditor(applicationContext).remove(TWITTER_SHARED_PREF_AUTH_TOKEN)
                .remove(TWITTER_SHARED_PREF_AUTH_SECRET).commit();
    }

    /**
     * Posts status on a background task and reports to the listener exactly once. If no token pair
     * is stored, no request is made and the result is failure; a TwitterException also gives
     * failure.
     */
    public void tweet(final String status, final TwitterListener listener)
    {
        AsyncTask<Void, Void, Boolean> tweetTask = new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                boolean tweetSuccess = false;
                if (isLoggedIn())
                {
                    try
                    {
                        twitter.updateStatus(status);
                        tweetSuccess = true;
                    }
                    catch (TwitterException e)
                    {
                        e.printStackTrace();
                    }
                }

                return tweetSuccess;
            }

            @Override
            protected void onPostExecute(Boolean success)
            {
                if (success)
                {
                    listener.onSuccess();
                }
                else
                {
                    listener.onFailure("Tweet Failed");
                }
            }
        };

        tweetTask.execute();
    }

    /**
     * Saves the Access Token to Shared Preferences
     */
    private void saveTwitterAuthentication(AccessToken accessToken)
    {
        // Both parts must be non-null before anything is written, so a null token, or one with a
        // missing part, leaves the stored pair as it was.
        String token = null;
        String tokenSecret = null;
        if (accessToken != null)
        {
            token = accessToken.getToken();
            tokenSecret = accessToken.getTokenSecret();
        }

        if (token != null && tokenSecret != null)
        {
            PreferencesUtil.set(applicationContext, TWITTER_SHARED_PREF_AUTH_TOKEN, token);
            PreferencesUtil.set(applicationContext, TWITTER_SHARED_PREF_AUTH_SECRET, tokenSecret);
        }
    }

    /**
     * Recovers the Twitter Access Token from Shared Preferences
     */
    private void recoverTwitterAuthentication()
    {
        // Only a complete stored pair becomes an AccessToken; otherwise null is set, leaving the
        // client without a user token.
        String token = PreferencesUtil.getSharedPreferences(applicationContext).getString(TWITTER_SHARED_PREF_AUTH_TOKEN, null);
        String tokenSecret = PreferencesUtil.getSharedPreferences(applicationContext).getString(TWITTER_SHARED_PREF_AUTH_SECRET, null);

        AccessToken accessToken = null;
        if (token != null && tokenSecret != null)
        {
            accessToken = new AccessToken(token, tokenSecret);
        }

        twitter.setOAuthAccessToken(accessToken);
    }

    public interface TwitterListener
    {
        public void onSuccess();

        public void onFailure(String message);
    }
}
