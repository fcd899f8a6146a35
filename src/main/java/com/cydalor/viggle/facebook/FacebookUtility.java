package com.cydalor.viggle.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.EventUploader;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ImageUtils;
import com.cydalor.viggle.util.PreferencesManager;
import com.cydalor.viggle.util.PreferencesUtil;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.util.DateTimeUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtility {
	private static final String	TAG							= "FacebookUtility";
	
	// member variables
	private static final String	FB_APP_ID		= "YOUR_FACEBOOK_APP_ID";
	/**
	 * Shared by every FacebookUtility instance, so logging in or out through one instance changes
	 * the session seen by all of them.
	 */
	private static Facebook		facebook		= null;
	private static Object		facebookLock	= new Object();
	/**
	 * Used for preference writes and token extension. It can differ between instances that share
	 * one Facebook session.
	 */
	private Context				applicationContext;

	// shared preferences keys
	private static final String FB_SHARED_PREF_AUTH_TOKEN_KEY = "FacebookAuthToken";
	/**
	 * Expiry is stored as a long, and 0 means nothing is stored.
	 */
	private static final String FB_SHARED_PREF_EXPIRES_KEY = "FacebookAccessExpires";
	private static final String FB_SHARED_PREF_USERNAME = "FacebookUsername";
	private static final String FB_SHARED_PREF_EMAIL = "FacebookEmail";
	
	/**
	 * Public Constructor.
	 */
	public FacebookUtility(Context applicationContext) {
		// generic initializations
		this.applicationContext = applicationContext;

		// The lock only guards creating the shared static Facebook instance, so the stored token
		// is restored and extended once per process. Later instances reuse that session and only
		// keep their own context.
		synchronized (facebookLock) {
			if (facebook == null) {
				facebook = new Facebook(FB_APP_ID);
				
				// The stored token has to be restored before isSessionValid() below. Otherwise a
				// previously logged-in user looks logged out and the token is never extended.
				recoverFacebookAuthentication();
				
				// This call extends the length of a users login to the Facebook service.
				// It is done whenever the shared Facebook instance is created so we can keep
				// that login alive as much as possible.
				if (facebook.isSessionValid()) {
					extendTokenExpiry();	
				}				
			}
		}
	}

	/**
	 * Note: This method must be called from the onActivityResult method for an Activity to use Facebook
	 * Libraries, and the calling Activity must be passed into the class when login() is called.
	 * @param requestCode   the request code.
	 * @param resultCode	the result code.
	 * @param data			the data from the app intent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relies on the shared instance created in the constructor, and must receive the result of
		// the activity passed to logIn.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

    /**
     * This method will log the user into the App with Facebook.
     * @param activity   the parent activity.
     * @param listener   the listener to notify of changes.
     */
    public void logIn(final Activity activity, final FacebookListener listener){
		ViggleLog.d(TAG, "login() 1.0");

		// The calling activity must forward its onActivityResult to this class, or none of these
		// callbacks will fire.
		facebook.authorize(activity, new String[] { "read_stream", "publish_stream", "publish_actions", "email" }, new Facebook.DialogListener() {

			@Override
			public void onComplete(Bundle values) {
				ViggleLog.d(TAG, "login() -- onComplete()");

                // track event
                EventUploader.postSocialConnectEvent(EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_FACEBOOK_LOGIN);

                // Retrieve our basic info and save it
				saveFacebookAuthentication();

                // Reported before the username and email fetch finishes, so getUsername and
                // getEmail may still return old or empty values.
                listener.onSuccess();
			}

			@Override
			public void onFacebookError(FacebookError e) {
				ViggleLog.d(TAG, "login() -- onFacebookError().  error = " + e.getMessage());
                listener.onFailure(e.getMessage());
			}

			@Override
			public void onError(DialogError e) {
				ViggleLog.d(TAG, "login() -- onError().  error = " + e.getMessage());
                listener.onFailure(e.getMessage());
			}

			@Override
			public void onCancel() {
				ViggleLog.d(TAG, "login() -- onCancel()");
                // A cancelled login is reported through onFailure with a fixed message.
                listener.onFailure("User cancelled login");
			}
		});
    }

	/**
	 * This method will log out the user from Facebook.
	 *
	 * @param applicationContext
	 * 			the application context.
	 *
	 * @return true if the user was already logged in; false otherwise.
	 */
	public boolean logOut(final Context applicationContext) {
        boolean wasAuthenticated = false;

        // Only a valid session is logged out. The method returns before the background logout
        // runs. The local session and stored token are cleared even if facebook.logout() throws.
        if(isAuthenticatedWithFacebook()){
            wasAuthenticated = true;

            (new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        facebook.logout(applicationContext);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    facebook.setAccessToken(null);
                    facebook.setAccessExpires(0);
                    removeFacebookAuthentication();

                    // No result is returned, so callers cannot tell whether the logout reached
                    // Facebook.
                    return null;
                }
            }).execute();
        }

        return wasAuthenticated;
	}

	/**
	 * This method will return true or false indicating if a user is authenticated with Facebook.
	 *
	 * @return true for yes.
	 */
	public boolean isAuthenticatedWithFacebook() {
		ViggleLog.d(TAG, "isAuthenticatedWithFacebook() -- facebook.isSessionValid() = " + facebook.isSessionValid());
		return facebook.isSessionValid();
	}
	
	/**
	 * This method will extend the access token's life if needed and save the new authentication.
	 *
	 */
	public void extendTokenExpiry() {
		ViggleLog.d(TAG, "extendExpiry() called");
		
		// Failures are ignored here. Only a completed extension is persisted, through
		// saveFacebookAuthentication, which also refreshes the stored username and email.
		facebook.extendAccessTokenIfNeeded(applicationContext, new com.facebook.android.Facebook.ServiceListener() {
			
			@Override
			public void onFacebookError(FacebookError fe) {
			}
			
			@Override
			public void onError(Error e) {
			}
			
			@Override
			public void onComplete(Bundle values) {
                saveFacebookAuthentication();
			}
		});
	}
	
	
	/**
	 * Description: This method will post a message or link to the user's Facebook profile page according to the
	 * 				passed in parameters.
	 * @param   message     (String)   The message to post on the user's wall
	 * @param   listener    (FacebookListener)  the listener used for a callback
	 */
	public void postToProfile(String message, final FacebookListener listener){
		postToProfile(message, null, listener);
	}
	
	
	/**
	 * Description: This method will post a message or link to the user's Facebook profile page according
	 * 				to the passed in parameters.
	 * @param   message     (String)   The message to post on the user's wall
	 * @param	showDetails	(ShowDetails) The ShowDetails to use when specifying the picture, etc...
	 * @param   listener    (FacebookListener)  the listener used for a callback
	 */
	public void postToProfile(final String message, final ShowDetails showDetails, final FacebookListener listener) {

		// The post is sent whether or not a user is available. With no user, getFacebookUrl
		// receives null.
		UserManager.getUserOutsideOfActivityContext(new UserListener() {
			
			@Override
			public void userUnavailable() { 

				generateFacebookPostingAsyncTask(null, message, listener).execute(showDetails);
			}
			
			@Override
			public void onUserAvailable(User user) { 

				generateFacebookPostingAsyncTask(user, message, listener).execute(showDetails);
			}
		});
	}
	
	
	/**
	 * Description: This method will retrieve the user's basic Facebook info and pass it to the listener.
	 * @param   listener    (FacebookDataListener)  the listener used for a callback
	 */
	public void getBasicInfo(final FacebookDataListener listener) {
		
		generateGetBasicInfoAsyncTask(listener).execute();
	}
	
	
	/**
	 * Description: This method will create and return an Async Task ready to be execute to upload a message or post to a user's Wall based on the parameters.
	 * @param   message     (String)   The message to post on the user's wall
	 * @param   listener    (FacebookListener)  the listener used for a callback
	 */
	private AsyncTask<ShowDetails, Void, Boolean> generateFacebookPostingAsyncTask(
			final User user, final String message, final FacebookListener listener) {
		
		return new AsyncTask<ShowDetails, Void, Boolean>() {
			private JSONObject error;
	
			@Override
			protected Boolean doInBackground(ShowDetails... showDetailsParams) {
				// Runs on the background thread. The request below goes ahead with whatever token
				// is current and does not wait for the extension to finish.
				extendTokenExpiry();

				boolean didSucceed = false;
				String response = null;
	
				// build params
				String messageToPost = message;
				Bundle params = new Bundle();

                if(showDetailsParams != null && showDetailsParams.length > 0){
                    ShowDetails showDetails = showDetailsParams[0];
                    
                    if(showDetails != null){
                        // String concatenation turns a null title into the text "null" rather than
                        // throwing.
                        params.putString("name", "" + showDetails.getProgramData().getTitle());
                        String caption = DateTimeUtil.getDisplayDateTimeString(showDetails.getBroadcastData().getStartTime(), 
                        		showDetails.getBroadcastData().getProviderName(), GeneralUtils.BroadcastFormatEnum.SHORT);
                        params.putString("caption", caption);
                        
                        // get facebook description
                        String description = BootstrapUtil.getFacebookDescription();
                        params.putString("description", description);

                        // get facebook url
                        String url = BootstrapUtil.getFacebookUrl(user);
                        params.putString("link", url);

                        // get facebook pic
                        //  9:7
                        final double widthMultiplier = 9.0d/7.0d;

                        String pic_url = ImageUtils.getShowBannerUrl( "Banner" , 
                        		showDetails.getProgramData().getImages(), widthMultiplier, 90.0 );
                        params.putString("picture", pic_url);
                    }
                }
				// A "message" entry is always sent, so a null message is posted as an empty
				// string.
				if(messageToPost == null) messageToPost = "";
				
				params.putString("message", messageToPost);

				// The actions entry is a JSON array string with a single link. It is added even
				// when no show details were passed.
				String actions = "[{\"link\":\"" + BootstrapUtil.getFacebookUrl(user) + "\", \"name\":\"Download Viggle Now\"}]";
				params.putString("actions", actions);
				
				try {
					response = facebook.request("me/feed", params, "POST");
					
					didSucceed = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// If there are any errors, parse them to capture
				// them so we can pass them back to the caller.
				try {
					// Success needs two things: the request returned without throwing, and the
					// reply has no "error" object carrying a "message". If the request threw,
					// response is null, this parse fails, the catch below swallows it, and
					// didSucceed stays false.
					JSONObject data = new JSONObject(response);
					
					if(data.has("error")){
						error = data.getJSONObject("error");
						
						if(error != null && error.has("message")){
							// An "error" object without a "message" key leaves didSucceed true, so
							// the post is still reported as a success.
							didSucceed = false;
						}
					}
				} catch (JSONException e) {
					
				} catch (Exception e){
					
				}
				
				return didSucceed;
			}
			
			@Override
			protected void onPostExecute(Boolean success){
				if(success){
					listener.onSuccess();
				}
				else {
					try {
						String r = "failed to post";
						// Falls back to "failed to post" when the reply carried no usable error
						// message, for example when the request itself threw.
						if(error != null){
							if(error.has("message")){
								r = error.getString("message");
							}
						}
						listener.onFailure(r);
					} catch (JSONException e) {
						listener.onFailure("failed to post");
					}
				}
			}
		};
	}
	

	/**
	 * The returned task must be executed. Its listener is called on the main thread from
	 * onPostExecute.
	 */
	public AsyncTask<Void, Void, Boolean> generateGetBasicInfoAsyncTask(final FacebookDataListener listener) {
		
		return new AsyncTask<Void, Void, Boolean>() {
			private JSONObject error;
			private JSONObject data;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				extendTokenExpiry();

				boolean didSucceed = false;
				String response = null;
				
				try {
					response = facebook.request("me");
					
					didSucceed = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				ViggleLog.d(TAG, "the response is!!! : " + response);
				// If there are any errors, parse them to capture
				// them so we can pass them back to the caller.
				try {
					JSONObject obj = new JSONObject(response);
					
					if(obj.has("error")){
						error = obj.getJSONObject("error");
						
						if(error != null && error.has("message")) {
							didSucceed = false;
						}
					}
					else {
						// data is set only when the reply parsed and had no "error" key. If the
						// request returned something that is not JSON, didSucceed stays true and
						// onSuccess receives null, so listeners must handle a null object.
						data = obj;
					}
				} catch (JSONException e) {
					ViggleLog.e(TAG, "error : " + e.getMessage());
					
				} catch (Exception e){
					ViggleLog.e(TAG, "error : " + e.getMessage());
					
				}
				
				return didSucceed;
			}
			
			@Override
			protected void onPostExecute(Boolean success){
				if(success){
					ViggleLog.d(TAG, "onPostExecute() .. success = true");
					// data may be null here; see doInBackground.
					listener.onSuccess(data);
				}
				else {
					ViggleLog.d(TAG, "onPostExecute() .. success = false");
					try {
						// The same fallback text as the posting task, used when no error message
						// could be read.
						String r = "failed to post";
						if(error != null){
							if(error.has("message")){
								r = error.getString("message");
							}
						}
						listener.onFailure(r);
					} catch (JSONException e) {
						listener.onFailure("failed to post");
					}
				}
			}
		};
	}
	

	/**
	 * This method sends a wall post to a user's feed on the calling thread
	 * and returns the response from Facebook.
	 *
	 * @param message
	 * 			the content of the post.
	 * @param link
	 * 			the link to add to the post.
	 *
	 * @return the server's response.
	 */
	public String share(String message, String link){
		extendTokenExpiry();

		Bundle params = new Bundle();
		params.putString("message", message == null ? "" : message);
		params.putString("link", link == null ? "" : link);

		String result = null;
		try {
			result = facebook.request("me/feed", params, "POST");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public void publishCheckIn(final String programId, final int offset, final String displayName,
                               final String userGuid){
		extendTokenExpiry();

		// The share token may be absent. String.format writes a null argument as the text "null".
		String shareToken = com.cydalor.viggle.controller.PreferencesController.StringPreferences.FACEBOOK_SHARE_TOKEN.getValue(ViggleApp.getAppContext());

		ViggleLog.d(TAG, "HK access token set = " + StringUtils.isNotBlank(facebook.getAccessToken()));
		ViggleLog.d(TAG, "HK share  token set = " + StringUtils.isNotBlank(shareToken));

		String fogUrl = "%s/fog/check_into/tv_show?share_token=%s&user_guid=%s&username=%s&tms_id=%s&offset=%s";

		// Values other than displayName, which is URL-encoded, are inserted as given. For example,
		// programId "EP1" and offset 125 give "...&tms_id=EP1&offset=125".
		final String finalUrl = String.format(fogUrl, BootstrapUtil.getBaseApiURL(), shareToken, userGuid, encodeParam(displayName), programId, offset);

		final Bundle params = new Bundle();
		params.putString("tv_show", finalUrl);

		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... voidparams) {

				try {
					String response = facebook.request("me/vigglerewards:check_into", params, "POST");
					ViggleLog.d(TAG, "response : " + response);

					// The share event is recorded only when the request returned without an
					// exception, whatever the reply says.
					EventUploader.postSocialShareEvent(EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_CHECKIN , programId, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}
	
	
	public void publishLike(final String programId, final String displayName, 
                            final String userGuid){
		extendTokenExpiry();

		String shareToken = com.cydalor.viggle.controller.PreferencesController.StringPreferences.FACEBOOK_SHARE_TOKEN.getValue(ViggleApp.getAppContext());

		ViggleLog.d(TAG, "HK access token set = " + StringUtils.isNotBlank(facebook.getAccessToken()));
		ViggleLog.d(TAG, "HK share  token set = " + StringUtils.isNotBlank(shareToken));
		
		String fogUrl = "%s/fog/enjoyed/tv_show?share_token=%s&user_guid=%s&username=%s&tms_id=%s";

		// The same URL pattern as check-in, but without an offset.
		final String finalUrl = String.format(fogUrl, BootstrapUtil.getBaseApiURL(), shareToken, userGuid , encodeParam(displayName), programId);
		
		final Bundle params = new Bundle();
		params.putString("tv_show", finalUrl);
		
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... voidparams) {

				try {
					String response = facebook.request("me/vigglerewards:enjoyed", params, "POST");
					ViggleLog.d(TAG, "response : " + response);

					EventUploader.postSocialShareEvent(EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_LIKE , programId, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return null;
			}
		}.execute();
	}
	
	
	public void publishPlansToWatch(final String programId, final String displayName, 
                                    final String userGuid){
		extendTokenExpiry();

		String shareToken = com.cydalor.viggle.controller.PreferencesController.StringPreferences.FACEBOOK_SHARE_TOKEN.getValue(ViggleApp.getAppContext());
		
		String fogUrl = "%s/fog/plans_to_watch/tv_show?share_token=%s&user_guid=%s&username=%s&tms_id=%s";

		// Unlike check-in and like, this path does not log whether the tokens are set.
		final String finalUrl = String.format(fogUrl, BootstrapUtil.getBaseApiURL(), shareToken, userGuid , encodeParam(displayName), programId);
		
		final Bundle params = new Bundle();
		params.putString("tv_show", finalUrl);
		
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... voidparams) {

				try {
					String response = facebook.request("me/vigglerewards:plans_to_watch", params, "POST");
					ViggleLog.d(TAG, "response : " + response);

					EventUploader.postSocialShareEvent(EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_PLANS_TO_WATCH , programId, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return null;
			}
		}.execute();

	}

	
	public void publishRedeemedReward(final Integer redemptionId, final String displayName,
                                      final String userGuid){
		extendTokenExpiry();

		String shareToken = com.cydalor.viggle.controller.PreferencesController.StringPreferences.FACEBOOK_SHARE_TOKEN.getValue(ViggleApp.getAppContext());

		ViggleLog.d(TAG, "HK access token set = " + StringUtils.isNotBlank(facebook.getAccessToken()));
		ViggleLog.d(TAG, "HK share  token set = " + StringUtils.isNotBlank(shareToken));
		
		String fogUrl = "%s/fog/got/reward?share_token=%s&user_guid=%s&username=%s&redemption_id=%s";

		// A null redemptionId is written as "null" in the URL.
		final String finalUrl = String.format(fogUrl, BootstrapUtil.getBaseApiURL(), shareToken, userGuid , encodeParam(displayName), redemptionId);
		
		final Bundle params = new Bundle();
		params.putString("reward", finalUrl);
		
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... voidparams) {

				try {
					String response = facebook.request("me/vigglerewards:got", params, "POST");
					ViggleLog.d(TAG, "response : " + response);

					// Reward shares are recorded with no program id.
					EventUploader.postSocialShareEvent(EventUploader.SocialEventCode.SOCIAL_EVENT_CODE_FACEBOOK_AUTO_SPAM_REWARD , null, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return null;
			}
		}.execute();

	}	
	
	/**
	 * This method returns the user's facebook Access Token.
	 *
	 * @return the user's facebook Access Token.
	 */
	public String getAccessToken(){
		ViggleLog.d(TAG, "accessToken set = " + StringUtils.isNotBlank(facebook.getAccessToken()));
        return facebook.getAccessToken();
	}

	/**
	 * This method returns the user's facebook Access Expiry time.
	 *
	 * @return the user's facebook Access Expiry time.
	 */
	public long getAccessExpires(){
        return facebook.getAccessExpires();
    }

    /**
     * Used for requests that return a JSON object. onSuccess may receive null.
     */
    public interface FacebookDataListener {
        public void onSuccess(JSONObject obj);
        public void onFailure(String message);
    }

	/**
	 * For the posting tasks, both callbacks come from onPostExecute on the main thread.
	 */
	public interface FacebookListener {
        public void onSuccess();
        public void onFailure(String message);
    }
    
    public String getUsername(){
        String un = "";
        
        if(isAuthenticatedWithFacebook()){
           // Returns "" whenever the session is invalid, even if a username is still stored from
           // an earlier login.
           un = PreferencesUtil.getSharedPreferences(ViggleApp.getAppContext()).getString(FB_SHARED_PREF_USERNAME,"");
        }
        
        return un;
    }
    
    
    public String getEmail(){
        String em = "";
        
        if(isAuthenticatedWithFacebook()){
           // Same rule as getUsername: a stored email is hidden while the session is invalid.
           em = PreferencesUtil.getSharedPreferences(ViggleApp.getAppContext()).getString(FB_SHARED_PREF_EMAIL,"");
        }
        
        return em;
    }


    /**
     * Token and expiry are stored only while the session is valid; otherwise the stored copy is
     * cleared. Username and email arrive later from an async request and are written only if the
     * reply contains them.
     */
    private void saveFacebookAuthentication(){
        if(facebook != null && facebook.isSessionValid()){
        	final String authToken = facebook.getAccessToken();
        	final long accessExpires = facebook.getAccessExpires();
        	
        	getBasicInfo(new FacebookDataListener(){

				@Override
				public void onSuccess(JSONObject json) {
					
					try {
						if(json.has("username")){
							ViggleLog.d(TAG, "saveFacebookAuthentication() .. username = "+json.getString("username"));
							PreferencesUtil.set(applicationContext, FB_SHARED_PREF_USERNAME , json.getString("username"));
						}
						if(json.has("email")){
							ViggleLog.d(TAG, "saveFacebookAuthentication() .. email = "+json.getString("email"));
							PreferencesUtil.set(applicationContext, FB_SHARED_PREF_EMAIL , json.getString("email"));
						}
					} catch (JSONException e){
						e.printStackTrace();
					} catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(String message) {
					
				}
        	});
        	
        	PreferencesUtil.set(applicationContext, FB_SHARED_PREF_AUTH_TOKEN_KEY , authToken);
        	PreferencesUtil.getSharedPreferencesEditor(applicationContext).putLong(FB_SHARED_PREF_EXPIRES_KEY , accessExpires).commit();
        }
        else {
            removeFacebookAuthentication();
        }
    }

    /**
     * A blank stored token means there is no login to restore, so the Facebook object is left
     * untouched. The expiry defaults to 0 when it was never saved.
     */
    private void recoverFacebookAuthentication(){
    	final String authToken = PreferencesUtil.getSharedPreferences(applicationContext).getString(FB_SHARED_PREF_AUTH_TOKEN_KEY, "");
    	final long accessExpires = PreferencesUtil.getSharedPreferences(applicationContext).getLong(FB_SHARED_PREF_EXPIRES_KEY, 0);
    	
        if(StringUtils.isNotBlank(authToken)){
        	facebook.setAccessToken(authToken);
            facebook.setAccessExpires(accessExpires);
        }
    }

    /**
     * "" and 0 are the values recoverFacebookAuthentication treats as no stored login.
     */
    private void removeFacebookAuthentication(){
        PreferencesUtil.set(applicationContext, FB_SHARED_PREF_AUTH_TOKEN_KEY , "");
        PreferencesUtil.getSharedPreferencesEditor(applicationContext).putLong(FB_SHARED_PREF_EXPIRES_KEY , 0L).commit();
    }

    private static String encodeParam(String value) {
        if (value == null) return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
    
}
