/*
 * Hosts a WebView that shows an ad or engagement page and lets the page drive native features
 * through a JavaScript bridge. onCreate reads the launching intent and may append session cookie
 * tokens and a device query parameter to the URL before loading it. On the first finished page
 * load it injects a bridge script from a raw resource, formatted with a random per-activity token.
 * Page scripts call the JSInterface methods with JSON messages, and each message is parsed by
 * getRequest, ignored unless its token matches, and answered through the shared JSResponseUtil.
 * The ad model, the leave permission and the destroy-time event flag are shared between the
 * bridge, the back-button handling and onDestroy.
 */
package com.cydalor.viggle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.AModel;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.Broadcasts;
import com.cydalor.viggle.model.DartModel;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.JSInterfaceRequest;
import com.cydalor.viggle.model.JsonHashMap;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.model.ViggleAdViewResponse;
import com.cydalor.viggle.search.SearchActivity;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.ApiRequestGenerator;
import com.cydalor.viggle.util.EventUploader;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.JSResponseUtil;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.ServiceManager;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VADWebView extends ViggleBaseActivity
{

	/**
	 * Confirmation dialog that onBackPressed shows when the page has disallowed leaving. Both
	 * buttons call keepEngaging on the hosting activity, so the dialog must be hosted by a
	 * VADWebView or the cast fails.
	 */
	public static class ExitDialog extends DialogFragment
	{

		/**
		 * Returns a fragment with an empty arguments bundle, so no state is passed in.
		 */
		public static ExitDialog newInstance()
		{
			ExitDialog frag = new ExitDialog();
			Bundle args = new Bundle();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// The dialog is frameless, and its content comes from the AlertDialog built in
			// onCreateDialog.
			setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{

			// "No" calls keepEngaging(true), which leaves the activity open, and "Yes" calls
			// keepEngaging(false), which finishes it. The AlertDialog dismisses itself after
			// either click.
			return new AlertDialog.Builder(getActivity()).setTitle("Engagement not completed yet. Are you sure to leave?").setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					((VADWebView) getActivity()).keepEngaging(true);
				}
			}).setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					((VADWebView) getActivity()).keepEngaging(false);
				}
			}).create();
		}

	}

	/**
	 * Bridge object registered under the name "JSInterface". Each public method parses the message
	 * with getRequest, ignores it unless the token matches the one formatted into the injected
	 * script, does its work, then answers through jsResponse. Any exception, including a missing
	 * parameter index or a null request, is reported back with sendResponse(request, e). These
	 * methods run on a WebView background thread, so UI work is posted with runOnUiThread.
	 */
	private class JSInterface
	{
		private String engagementUrl;
		private String startUrl;
		private String endUrl;
		private String impressionUrl;

		/**
		 * Copies the four tracking links from the ad model; with a null model they all stay null.
		 */
		public JSInterface( DartModel dartModel )
		{
			if ( dartModel != null )
			{
				engagementUrl = dartModel.getEngagementLink();
				startUrl = dartModel.getStartedLink();
				endUrl = dartModel.getFinishedLink();
				impressionUrl = dartModel.getImpressionLink();
			}
		}

		@JavascriptInterface
		public void start( String message )
		{
			JSInterfaceRequest request = getRequest( message );
			try
			{
				// A request with a blank or mismatched token gets no response at all.
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// The started notice is issued only for pages backed by an ad model, but the
					// page is acknowledged either way.
					if ( dartWrapperModel != null )
						AdManager.issueStartedForAd( dartWrapperModel );
					
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}

		}

		@JavascriptInterface
		public void checkpoint( String message )
		{
			// Only checks the token and acknowledges; no native work is done.
			JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void end( String message )
		{
			JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// Parameters 1 to 3 hold the result flag, the close flag and a JSON info
					// object. A missing index throws and is reported as an error. A result that is
					// neither true nor false leaves completed at true.
					boolean completed = true;
					boolean dismissAd = false;
					String result = request.getParams().get( 1 );
					String close = request.getParams().get( 2 );
					JsonHashMap info = new JsonHashMap( request.getParams().get( 3 ) );

					// Logic to set "completed"
					// Default value is 'true'. If we get a false
					// then completed is false.
					if ( GeneralUtils.isFalse( result ) ) completed = false;
					else if ( GeneralUtils.isTrue( result ) ) completed = true;

					// Logic to set "dismissAd"
					// Default value is false. If we get a true
					// "dismissAd" is true.
					if ( GeneralUtils.isTrue( close ) ) dismissAd = true;

					// The engagement event, the finished notice and RESULT_OK happen only when an
					// ad model is known. RESULT_OK is set before any finish() so the caller
					// receives it.
					if ( dartWrapperModel != null )
					{					
						EventUploader.postVADEngagementFromDart( dartWrapperModel, completed, info, section, screen );
						AdManager.issueFinishedForAd( dartWrapperModel );						
						setResult( Activity.RESULT_OK );
					}
					
					// finish() returns at once and teardown happens later, so the response call
					// below still runs.
					if ( dismissAd )
					{
						finish();
					}					
					
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void reflect( String message )
		{
			// Only checks the token and acknowledges, echoing the request back through the
			// responder.
			JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void getUserInfo( String message )
		{
			final JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// The user arrives through a callback, possibly later. The page then gets
					// either the User object or the text "User not available".
					UserManager.getUser( VADWebView.this, new UserListener()
					{
						@Override
						public void userUnavailable()
						{
							jsResponse.sendResponse( request, "User not available" );
						}

						@Override
						public void onUserAvailable( User user )
						{
							jsResponse.sendResponse( request, user );
						}
					} );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void like( String message )
		{
			JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// Parameter 1 is the show id and parameter 2 the desired state. A state that
					// GeneralUtils treats as neither true nor false is rejected before any request
					// is made.
					String showId = request.getParams().get( 1 );
					String shouldLike = request.getParams().get( 2 );
					String KEY = showId + "like";

					final ViggleAdViewResponse response = new ViggleAdViewResponse( request );

					ApiRequest apiRequest;
					if ( GeneralUtils.isTrue( shouldLike ) ) apiRequest = ApiRequestGenerator.generateLikeApiRequest( showId );
					else if ( GeneralUtils.isFalse( shouldLike ) ) apiRequest = ApiRequestGenerator.generateUnlikeApiRequest( showId );
					else
					{
						jsResponse.sendResponse( request, "Value \"ShouldLike\" is invalid." );
						return;
					}

					// Store the request id as well as whether or not we intend for the show to be liked or unliked
					likeRequestIdsToLikeStatus.put( apiRequest.getRequestId(), new Boolean( shouldLike ) );

					{
						Map<String, String> map = new HashMap<String, String>();
						map.put( "liked", GeneralUtils.isTrue( shouldLike ) ? "YES" : "NO" );
						response.setData( map );
					}
					// On success the reply's "liked" value is YES or NO, taken from the requested
					// state rather than from the server data. On failure only the first error is
					// returned, and a null or empty error list sends nothing.
					ApiDownloadManager.scheduleApiRequest( apiRequest, VADWebView.this, new ApiRequestListener()
					{

						@Override
						public boolean isListeningForRequest( String requestId )
						{
							return false;
						}

						@Override
						public void onDataAvailable( ResponseWrapper wrapper )
						{
							Map<String, String> map = new HashMap<String, String>();
							map.put( "liked", GeneralUtils.isTrue( shouldLike ) ? "YES" : "NO" );
							jsResponse.sendResponse( request, map );
						}

						@Override
						public void onApiRequestError( List<ResponseError> errors )
						{
							if ( errors != null && errors.size() > 0 )
							{
								ResponseError firstError = errors.get( 0 );
								jsResponse.sendResponse( request, firstError.toString() );
							}
						}
					} );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void getLowToken( String message )
		{
			JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String lowToken = "";

					// If several cookies are named low_token the last one wins; if there are none,
					// the page receives an empty string.
					List<Cookie> cookies = ServiceManager.cookieStore.getCookies();
					for ( Cookie cookie : cookies )
					{
						if ( StringUtils.equals( "low_token", cookie.getName() ) )
						{
							lowToken = cookie.getValue();
						}
					}
					{
						Map<String, String> map = new HashMap<String, String>();
						map.put( "low_token", lowToken );
						jsResponse.sendResponse( request, map );
					}
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void getReminder( String message )
		{
			final JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// Parameter 1 is a single episode id, wrapped in a list because the broadcast
					// request takes a list.
					String episode_id = request.getParams().get( 1 );
					List<String> episodeIds = new ArrayList<String>();
					episodeIds.add( episode_id );
					// Request the user from the user manager; it is delivered asynchronously.
					UserManager.getUser( VADWebView.this, new UserListener()
					{
						// When no user is available, nothing is sent back to the page.
						@Override
						public void userUnavailable()
						{}

						@Override
						public void onUserAvailable( User user )
						{
							ApiRequest apiRequest = ApiRequestGenerator.generateBroadcastDataRequest( episodeIds, user );
							ApiDownloadManager.scheduleApiRequest( apiRequest, VADWebView.this, new ApiRequestListener()
							{

								@Override
								public boolean isListeningForRequest( String requestId )
								{
									return false;
								}

								@Override
								public void onDataAvailable( ResponseWrapper wrapper )
								{
									// reminder_set is "YES" or "NO" only when the lookup returns
									// exactly one broadcast. With zero broadcasts, several
									// broadcasts or no data, the page gets an empty string.
									StringBuilder ret = new StringBuilder();
									Broadcasts broadcasts = (Broadcasts) wrapper.getData();
									if ( broadcasts != null )
									{
										List<BroadcastData> broadcastDataList = broadcasts.getBroadcasts();
										// Without exactly one match the reminder state stays empty
										if ( broadcastDataList != null && broadcastDataList.size() == 1 )
										{
											BroadcastData broadcastData = broadcastDataList.get( 0 );
											String guid = broadcastData.getScheduledProgramId();
											// The existing reminder is looked up by the
											// broadcast's scheduled program id.
											if ( ReminderManager.INSTANCE.isReminderSet( getApplicationContext(), guid ) )
											{
												ret.append( "YES" );
											}
											else
											{
												ret.append( "NO" );
											}
										}
									}
									{
										Map<String, String> map = new HashMap<String, String>();
										map.put( "reminder_set", ret.toString() );
										jsResponse.sendResponse( request, map );
									}
								}

								@Override
								public void onApiRequestError( List<ResponseError> errors )
								{
									if ( errors != null && errors.size() > 0 )
									{
										ResponseError firstError = errors.get( 0 );
										jsResponse.sendResponse( request, "An error occurred while requesting network data for getReminder. Error type: " + firstError.toString() );
									}
								}
							} );
						}
					} );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		// set_reminder:should_set episode_id returns reminder_set:should_set
		@JavascriptInterface
		public void setReminder( String message )
		{
			final JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// There are three outcomes: a set is requested when no reminder exists, a
					// cancel happens when one exists and the flag is not true, and otherwise the
					// page is answered without change. Any value GeneralUtils.isTrue rejects
					// counts as unset, so such a value cancels an existing reminder.
					final String episodeId = request.getParams().get( 1 );
					String shouldSet = request.getParams().get( 2 );
					boolean reminderExists = ReminderManager.INSTANCE.isReminderSet( VADWebView.this, episodeId );
					boolean shouldSetBoolean = GeneralUtils.isTrue( shouldSet );
					String KEY = episodeId + shouldSet;
					if ( shouldSetBoolean && !reminderExists )
					{
						final List<String> showIds = new ArrayList<String>();
						showIds.add( episodeId );
						
						UserManager.getUser( VADWebView.this, new UserListener()
						{
							@Override
							public void userUnavailable()
							{
								jsResponse.sendResponse( request, "User unavailable!" );
							}

							@Override
							public void onUserAvailable( final User user )
							{
								ApiRequest apiRequest = ApiRequestGenerator.generateBroadcastDataRequest( showIds, user );
								// The request id is added to reminderSettingRequestIds before the
								// request is scheduled.
								reminderSettingRequestIds.add( apiRequest.getRequestId() );

								// The toasts below use the application context captured here.
								final Context context = getApplicationContext();
								ApiDownloadManager.scheduleApiRequest( apiRequest, new ApiRequestListener()
								{

									@Override
									public boolean isListeningForRequest( String requestId )
									{
										return false;
									}

									@Override
									public void onDataAvailable( ResponseWrapper wrapper )
									{
										// A null or non-Broadcasts payload throws from inside the
										// callback instead of answering the page.
										final AModel data = wrapper.getData();
										if ( data == null || !( data instanceof Broadcasts ) )
										{
											// Big error! The network contract has been broken!
											throw new RuntimeException( "Received data is either null or not of type BroadcastData!" );
										}
										final Broadcasts broadcasts = (Broadcasts) data;
										final List<BroadcastData> broadcastData = broadcasts.getBroadcasts();
										if ( broadcastData == null || broadcastData.isEmpty() )
										{
											// The show has no broadcast data, so no reminder can be created for it.
											String errString = "Cannot create a reminder for that show!";
											Toast.makeText( context, errString, Toast.LENGTH_LONG ).show();
											jsResponse.sendResponse( request, errString );
										}
										else
										{
											if ( ReminderManager.INSTANCE.isReminderSet( context, episodeId ) )
											{
												// The reminder was set between the request (of broadcast data) and the response (which is here).
												String errString = "A reminder is already set for that show.";
												Toast.makeText( context, errString, Toast.LENGTH_LONG ).show();
												jsResponse.sendResponse( request, errString );
											}
											else
											{
												// When several broadcasts come back, only the first
												// is used. The page is answered before the reminder
												// is stored.
												final BroadcastData show = broadcastData.get( 0 );
												jsResponse.sendResponse( request );
												ReminderManager.INSTANCE.setReminder( VADWebView.this, show.toReminderDetails(), null );
											}
										}
									}

									@Override
									public void onApiRequestError( List<ResponseError> errors )
									{
										// An error occurred getting the show that is being reminded. Display a toast letting the user know.
										Toast.makeText( context, "Was unable to set reminder!", Toast.LENGTH_LONG ).show();
										jsResponse.sendResponse( request, "Was unable to set reminder!" );
									}
								} );
							}
						} );
					}
					else if ( !shouldSetBoolean && reminderExists )
					{
						// The reply echoes the raw shouldSet string rather than a normalized YES
						// or NO.
						ReminderManager.INSTANCE.cancelAndDeleteReminder( VADWebView.this, episodeId );
						Map<String, String> map = new HashMap<String, String>();
						map.put( "reminder_set", shouldSet );
						jsResponse.sendResponse( request, map );
					}
					else
					{
						Map<String, String> map = new HashMap<String, String>();
						map.put( "reminder_set", shouldSet );
						// Uses the same reply shape plus an explanatory message. For example,
						// shouldSet "true" with a reminder already present lands here.
						jsResponse.sendResponse( request, map, "No need to perform opperation. Should set: " + shouldSet + ", Reminder already exists: " + reminderExists, null );
					}
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void dial( String message )
		{
			JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// The dialer opens with "tel:" plus the trimmed parameter, and only on devices
					// with telephony. On other devices the call is still acknowledged as a
					// success.
					String phoneNumber = request.getParams().get( 1 );
					if ( getPackageManager().hasSystemFeature( PackageManager.FEATURE_TELEPHONY ) )
					{
						Intent intent = new Intent( Intent.ACTION_DIAL );
						intent.setData( Uri.parse( "tel:" + phoneNumber.trim() ) );
						startActivity( intent );
					}
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		/**
		 * Plays video by handing the request to the video player and linking the JS response to it.
		 * 
		 * @param message
		 *            the request sent by the javascript bridge
		 */
		@JavascriptInterface
		public void playVideoWithFeedback( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// Parameters 0 to 2 carry JavaScript function source texts, reduced to their
					// names by extractFuncName. The whole request travels to the player activity
					// as the VIDEO_REQUEST extra.
					String playUrlFunction = extractFuncName( request.getParams().get( 0 ) );
					String finishedFunction = extractFuncName( request.getParams().get( 1 ) );
					String errorFunction = extractFuncName( request.getParams().get( 2 ) );
					Boolean stopsHtml = Boolean.parseBoolean( request.getParams().get( 4 ) );

					Intent intent = new Intent( getApplicationContext(), VideoPlayerClass.class );
					intent.putExtra( "VIDEO_REQUEST", request );

					// The player receives this bridge's responder through a static link set before
					// the player activity starts.
					VideoPlayerClass.linkJSResonse( jsResponse );

					startActivityForResult( intent, 12345 );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}

		}

		/**
		 * Returns the text between the first space and the next '(' after it. Example: "function
		 * onPlay(x){}" has its space at index 8 and '(' at index 15, which gives "onPlay". Without
		 * a '(' the rest after the space is returned. Without any space the substring starts past
		 * the end and throws, which the caller reports as an error.
		 */
		private String extractFuncName( String func )
		{
			int m = 0, n = 0;
			while ( m < func.length() )
			{
				if ( func.charAt( m ) == ' ' ) break;
				else m++;
			}
			n = m + 1;
			while ( n < func.length() )
			{
				if ( func.charAt( n ) == '(' ) break;
				else n++;
			}
			return func.substring( m + 1, n );
		}

		@JavascriptInterface
		public void showModal( String message )
		{
			final JSInterfaceRequest request = getRequest( message );
			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String title = request.getParams().get( 1 );
					// The type parameter must parse as an integer or the call fails with an error
					// response, although only title and content reach the dialog.
					Integer type = Integer.parseInt( request.getParams().get( 2 ) );
					String content = request.getParams().get( 3 );

					// The dialog is shown on the UI thread, and the page is acknowledged
					// immediately, before the dialog appears.
					runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{
							BasicDialogFragment dlg = BasicDialogFragment.newInstance( title, content );
							FragmentManager fm = getSupportFragmentManager();
							dlg.show( fm, "MODAL_DLG" );
						}
					} );

					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void browserGoBack( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// Navigation runs on the UI thread. The acknowledgement is sent before it
					// happens and does not say whether there was history to go back to.
					runOnUiThread( new Runnable()
					{

						@Override
						public void run()
						{
							webView.goBack();
						}
					} );
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}

		}

		@JavascriptInterface
		public void browserGoForward( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// Mirrors browserGoBack, moving forward in the WebView history with the same
					// early acknowledgement.
					runOnUiThread( new Runnable()
					{

						@Override
						public void run()
						{
							webView.goForward();
						}
					} );
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void browserLoadPage( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String url = request.getParams().get( 1 );

					final String f_url = url;
					runOnUiThread( new Runnable()
					{

						@Override
						public void run()
						{
							webView.loadUrl( f_url );
						}
					} );
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}

		}

		@JavascriptInterface
		public void setTitleBarTitle( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String title = request.getParams().get( 1 );

					final String f_title = title;
					runOnUiThread( new Runnable()
					{
						@Override
						public void run()
						{

							// The title view is looked up and made visible on the UI thread, so
							// the title bar appears only once a page sets a title.
							TextView txtVAppTitle = (TextView) findViewById( R.id.txtVAppTitle );
							txtVAppTitle.setText( f_title );
							txtVAppTitle.setVisibility( View.VISIBLE );
						}
					} );

					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void setTitleBarImage( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String imagePortUrl;
					String imageLandUrl;

					imagePortUrl = request.getParams().get( 1 );
					imageLandUrl = request.getParams().get( 2 );

					// The view is found off the UI thread, but the portrait or landscape choice is
					// made inside the Runnable, so it reflects the orientation at the moment it
					// runs.
					final ImageView imgLogo = (ImageView) findViewById( R.id.logo );

					runOnUiThread( new Runnable()
					{

						@Override
						public void run()
						{
							String imageUrl = ( GeneralUtils.isPortrait( VADWebView.this ) ) ? imagePortUrl : imageLandUrl;
							getImageFetchingLifecycle().loadImage( imgLogo, imageUrl );
						}
					} );

					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void setDesiredOrientations( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					// Reads parameter 0 in lowercase and locks the orientation only when exactly
					// one of "portrait" or "landscape" appears. For example, "portrait" locks
					// portrait, while "portrait,landscape" or an empty value leaves the
					// orientation unchanged.
					final String params = request.getParams().get( 0 ).toLowerCase();
					final boolean isPort, isLand;

					isPort = params.contains( "portrait" );
					isLand = params.contains( "landscape" );

					if ( isPort ^ isLand )
					{
						runOnUiThread( new Runnable()
						{
							@Override
							public void run()
							{
								setRequestedOrientation( ( isPort ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) );
							}
						} );

					}

					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void presentModalViewController( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String url;

					url = request.getParams().get( 1 );

					final String f_url = url;
					runOnUiThread( new Runnable()
					{

						@Override
						public void run()
						{
							// Opens another VADWebView for the URL in parameter 1. The full-URL
							// flag stops tokens and the device parameter being appended, and the
							// VAD flag registers the bridge again. No model extra is passed, so
							// any ad model comes from the AdManager map keyed by this URL.
							Intent intent = new Intent( VADWebView.this, VADWebView.class );
							intent.putExtra( VADWebView.VAD_URL, f_url );
							intent.putExtra( VADWebView.IS_VAD_FLAG, true );
							intent.putExtra( VADWebView.VAD_URL_IS_FULL, true );
							startActivity( intent );
						}
					} );
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void pushViewController( String message )
		{
			// Handled exactly like a modal presentation, including its token check and response.
			presentModalViewController( message );
		}

		@JavascriptInterface
		public void postToFacebookOpenGraph( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String text;
					text = request.getParams().get( 1 );

					final String f_text = text;
					runOnUiThread( new Runnable()
					{

						@Override
						public void run()
						{
							// The sharing screen gets fixed titles, and parameter 1 becomes the
							// prefilled text.
							Intent intent = new Intent( VADWebView.this, PostChatterActivity.class );
							intent.putExtra( "Title", "Share on Facebook" );
							intent.putExtra( "TitleTwitter", "Share on Social Network" );
							intent.putExtra( "FacebookPretext", f_text );
							startActivity( intent );
						}
					} );
					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void postToSocialNetwork( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String text;
					String subTitle;
					text = request.getParams().get( 1 );
					subTitle = request.getParams().get( 2 );

					final String f_text = text;
					final String f_subTitle = subTitle;
					runOnUiThread( new Runnable()
					{

						@Override
						public void run()
						{
							// Parameter 2 serves as both the Facebook title and the other
							// network's title, and parameter 1 becomes the prefilled text.
							Intent intent = new Intent( VADWebView.this, PostChatterActivity.class );
							intent.putExtra( "Title", f_subTitle );
							intent.putExtra( "TitleTwitter", f_subTitle );
							intent.putExtra( "FacebookPretext", f_text );
							startActivity( intent );
						}
					} );
					jsResponse.sendResponse( request );
				}

			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

		@JavascriptInterface
		public void allowToLeave( String message )
		{
			final JSInterfaceRequest request = getRequest( message );

			try
			{
				if ( !isTokenInvalid( request.getToken() ) )
				{
					String sIsEnabled;
					sIsEnabled = request.getParams().get( 1 );

					// onBackPressed reads this flag; a false value makes the back button show
					// ExitDialog instead of leaving.
					VADWebView.this.isAllowedToLeave = GeneralUtils.isTrue( sIsEnabled );

					jsResponse.sendResponse( request );
				}
			}
			catch ( Exception e )
			{
				jsResponse.sendResponse( request, e );
			}
		}

	}

	/**
	 * Intent extra keys read by getIntentInformation; presentModalViewController sets VAD_URL,
	 * IS_VAD_FLAG and VAD_URL_IS_FULL when opening a nested page.
	 */
	public final static String IS_VAD_FLAG = "IsVad";
	public final static String VAD_URL = "VAPP_URL";
	public final static String VAD_URL_IS_FULL = "VAPP_URL_IS_FULL";
	public final static String IS_HTML_AD_EXTRA_FLAG = "IsHtmlAd";
	public final static String GO_TO_SEARCHACTIVITY = "GoToSearchActivity";

	/**
	 * Extra holding a serialized DartWrapperModel, read only when the VAD flag is set.
	 */
	public static final String EXTRA_KEY_MODEL = "EXTRA_KEY_MODEL";

	private final String TAG = "VAdWebView";

	/**
	 * Created and registered only for VAD launches; HTML-ad launches have no bridge.
	 */
	private JSInterface jsInterface;
	public WebView webView;

	/**
	 * Set only on VAD launches that have a wrapper model, and passed to the JSInterface
	 * constructor.
	 */
	private DartModel dartModel;
	/**
	 * True when the launch URL is to be loaded as given, without tokens or the device parameter.
	 */
	private boolean isUrlFull;

	private String url;

	/**
	 * Comes from the AdManager map by URL or from EXTRA_KEY_MODEL. When it is null, start and end
	 * send no ad notices.
	 */
	private DartWrapperModel dartWrapperModel;
	/**
	 * Value the injected script carries back on each bridge call; isTokenInvalid compares against
	 * it.
	 */
	private String token;
	/**
	 * Responder shared by every bridge reply, bound to the WebView at the end of onCreate.
	 */
	private JSResponseUtil jsResponse;

	/**
	 * Passed to the engagement events; this class never changes them from empty strings.
	 */
	private String section = "";
	private String screen = "";

	/**
	 * Ids of the broadcast requests made by setReminder.
	 */
	private HashSet<String> reminderSettingRequestIds = new HashSet<String>();
	/**
	 * Maps like-request ids to the requested state; new Boolean(String) is true only for "true",
	 * ignoring case.
	 */
	private HashMap<String, Boolean> likeRequestIdsToLikeStatus = new HashMap<String, Boolean>();

	/**
	 * Counts onPageFinished calls so that the bridge script is injected only once per activity
	 * instance.
	 */
	private int numTimesLoaded = 0;
	/**
	 * Set when the activity is launched as an HTML ad; onDestroy then posts the engagement event.
	 */
	private boolean sendEventOnDestroy = false;
	/**
	 * Set from the GO_TO_SEARCHACTIVITY extra; makes back open SearchActivity after finishing.
	 */
	private boolean goToSearchActivityOnBackPressed = false;

	/**
	 * Starts true, so back leaves normally until the page calls allowToLeave with a false value.
	 */
	private boolean isAllowedToLeave = true;

	/**
	 * Cache of the raw bridge script, read from resources on first use.
	 */
	private String sViggleBridge = null;

	/**
	 * Builds the token from four nonnegative ints, each below Integer.MAX_VALUE, concatenated in
	 * decimal. For example, 12, 3456, 7 and 890 give "1234567890", and any result is 4 to 40
	 * digits long.
	 */
	private void generateAndSetToken()
	{
		// Generate a token made of 4 random integers
		Random r = new SecureRandom();
		String rnum = "";
		for ( int x = 0; x < 4; x++ )
		{
			rnum += r.nextInt( Integer.MAX_VALUE );
		}
		token = rnum;
	}

	@SuppressLint( "SetJavaScriptEnabled" )
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.show_page_webview );

		/*
		 * Create random token that will be needed to talk back with the bridge javascript
		 */
		generateAndSetToken();

		webView = (WebView) findViewById( R.id.webview );
		// History, form data and cache are cleared so that each launch starts without earlier page
		// state.
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache( true );

		webView.setWebChromeClient( new WebChromeClient()
		{
			@Override
			public boolean onConsoleMessage( ConsoleMessage cm )
			{
				// Page console output goes to the log, and returning true marks the message as
				// handled.
				ViggleLog.d( "JSInterface", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId() );

				return true;
			}
		} );

		webView.setWebViewClient( new WebViewClient()
		{

			// Load errors are ignored, and the page stays as the WebView shows it.
			@Override
			public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
			{}

			@Override
			public void onPageStarted( WebView view, String url, Bitmap favicon )
			{

			}

			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				if ( url.startsWith( "tpbowhttp" ) )
				{
					url = url.substring( 5 );// Chop "tpbow" off the "tpbowhttp..."
				}

				view.loadUrl( url );

				return true;
			}

			@Override
			public void onPageFinished( WebView view, final String url )
			{
				numTimesLoaded++;
				// onPageFinished fires for every page load; the bridge script is injected only on the first one
				if ( numTimesLoaded == 1 )
				{
					// The script, formatted with the token, is run by passing it to loadUrl.
					String jsStr = getJavascriptString();
					webView.loadUrl( jsStr );
				}
			}
		} );

		WebSettings wvSettings = webView.getSettings();
		// JavaScript must be on for the bridge and the injected script to run.
		wvSettings.setJavaScriptEnabled( true );
		wvSettings.setJavaScriptCanOpenWindowsAutomatically( true );

		wvSettings.setDomStorageEnabled( true );

		// Must run before the steps below because it sets url, isUrlFull and the bridge.
		// Registering the interface before the first loadUrl makes it available to that page.
		getIntentInformation();

		// Tokens are appended only to partial URLs; a full URL is loaded as given.
		if ( !isUrlFull )
		{
			appendTokens();
		}

		setUrlForAd();

		// Pages whose URL contains "myguy" get overview mode and a wide viewport, without zoom
		// controls.
		if ( StringUtils.contains( url, "myguy" ) )
		{
			wvSettings.setLoadWithOverviewMode( true );
			wvSettings.setUseWideViewPort( true );
			wvSettings.setBuiltInZoomControls( false );

		}

		jsResponse = new JSResponseUtil( webView, -1 );

	}

	@Override
	public void onBackPressed()
	{
		// When leaving is allowed, the activity finishes, opens SearchActivity if requested, and
		// still runs the default back handling. Otherwise the user confirms through ExitDialog.
		if ( isAllowedToLeave )
		{
			this.finish();

			if ( goToSearchActivityOnBackPressed )
			{
				// Route the user to the search screen instead of the previous screen when requested.
				Intent intent = new Intent( getApplicationContext(), SearchActivity.class );
				startActivity( intent );
			}
			super.onBackPressed();
		}
		else
		{
			ExitDialog.newInstance().show( getSupportFragmentManager(), "ExitDialog" );
		}
	}

	/**
	 * Called by ExitDialog: true leaves everything as it is, and false finishes the activity.
	 */
	protected void keepEngaging( boolean isKeep )
	{
		if ( !isKeep ) this.finish();
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		/*
		 * Here We know that user is done with this page, we should now send the engagement analytics event
		 */
		if ( sendEventOnDestroy ) EventUploader.postEngagementFromDart( dartWrapperModel, section, screen );

		// The WebView is destroyed and the field is cleared once the activity is torn down.
		if ( webView != null )
		{
			webView.destroy();
			webView = null;
		}

		System.gc();
	}

	/**
	 * Reads the extras into url, goToSearchActivityOnBackPressed, the ad model and the flags.
	 * Every occurrence of the ad-service redirect prefix is removed from the URL before it is used
	 * as the ad map key.
	 */
	private void getIntentInformation()
	{
		Bundle extras = getIntent().getExtras();

		if ( extras != null )
		{
			if ( extras.containsKey( VAD_URL ) )
			{
				url = extras.getString( VAD_URL );
				url = StringUtils.remove( url, "http://api.adservice.example/content/redir?u=" );
			}
			if ( extras.containsKey( GO_TO_SEARCHACTIVITY ) )
			{
				goToSearchActivityOnBackPressed = extras.getBoolean( GO_TO_SEARCHACTIVITY );
			}
		}

		/*
		 * Look up the ad model registered for this url
		 */
		dartWrapperModel = com.cydalor.viggle.adstuff.AdManager.adMap.get( url );

		// The HTML-ad flag is tested by presence alone, so even a false value selects it. It also
		// excludes the VAD branch, so such pages get no bridge.
		if ( extras.containsKey( IS_HTML_AD_EXTRA_FLAG ) )
		{
			sendEventOnDestroy = true;
		}
		else if ( extras.getBoolean( IS_VAD_FLAG, false ) )
		{
			// A model passed in the extras replaces the one found in the ad map. When no URL was
			// given, the model's engagement ad URL is used.
			if ( extras.containsKey( EXTRA_KEY_MODEL ) )
			{
				dartWrapperModel = (DartWrapperModel) extras.getSerializable( EXTRA_KEY_MODEL );
			}

			if ( dartWrapperModel != null )
			{
				dartModel = dartWrapperModel.getDartModel();

				if ( StringUtils.isEmpty( url ) ) url = dartWrapperModel.getAdThingy().getEngagement().getViggleAdURL();
			}

			jsInterface = new JSInterface( dartModel );
			webView.addJavascriptInterface( jsInterface, "JSInterface" );
		}

		// Read last; onCreate uses it to decide whether tokens and the device parameter are
		// appended.
		isUrlFull = extras.getBoolean( VAD_URL_IS_FULL, false );

	}

	/**
	 * Appends the high_token and low_token cookie values, which are empty when absent, using "&"
	 * if the URL already has a "?" and "?" otherwise. For example, a URL without a query gains
	 * "?high_token=A&low_token=B".
	 */
	private void appendTokens()
	{
		String highToken = "";
		String lowToken = "";
		List<Cookie> cookies = ServiceManager.cookieStore.getCookies();
		for ( Cookie cookie : cookies )
		{
			if ( StringUtils.equals( "high_token", cookie.getName() ) )
			{
				highToken = cookie.getValue();
			}
			if ( StringUtils.equals( "low_token", cookie.getName() ) )
			{
				lowToken = cookie.getValue();
			}
		}
		if ( StringUtils.contains( url, "?" ) )
		{
			url += "&";
		}
		else
		{
			url += "?";
		}
		url += "high_token=" + highToken;
		url += "&low_token=" + lowToken;
	}

	/**
	 * Loads the URL unless it is blank, adding device=android for partial URLs. In onCreate
	 * appendTokens has already added "?" and "=", so the "&device=android" form is the one used.
	 */
	private void setUrlForAd()
	{
		if ( StringUtils.isNotBlank( url ) )
		{
			String tempUrl = url;

			if ( !isUrlFull )
			{
				if ( StringUtils.contains( url, "?" ) && StringUtils.contains( url, "=" ) )
				{
					tempUrl += "&device=android";
				}
				else
				{
					tempUrl += "?device=android";
				}
			}
			webView.loadUrl( tempUrl );

		}
	}

	/**
	 * Lines are joined without line breaks, so the script must work as a single line. It is then
	 * passed through String.format, so the resource needs a placeholder for the token and must
	 * write any literal percent sign as %%. A read error caches whatever was read so far.
	 */
	private String getJavascriptString()
	{
		/*
		 * Reads the bridge javascript kept under the RAW folder into a String once, then formats the TOKEN into it
		 */
		if ( sViggleBridge == null )
		{
			InputStream is = getResources().openRawResource( R.raw.vigglebridge );
			BufferedReader br = null;
			StringBuffer jsStringBuffer = new StringBuffer();
			try
			{
				br = new BufferedReader( new InputStreamReader( is ) );
				String line;
				while ( ( line = br.readLine() ) != null )
				{
					jsStringBuffer.append( line );
				}
			}
			catch ( Exception e )
			{
			}
			finally
			{
				if ( br != null )
				{
					try
					{
						br.close();
					}
					catch ( IOException e )
					{}
				}
			}
			sViggleBridge = jsStringBuffer.toString();
		}
		return String.format( sViggleBridge, token );
	}

	/**
	 * Parses with Gson first and falls back to org.json when Gson reports a syntax error. Returns
	 * null when both fail, and a handler's getToken call on that null throws into its catch block.
	 */
	private JSInterfaceRequest getRequest( String message )
	{
		JSInterfaceRequest jsInterfaceRequest;
		try
		{
			Gson gson = new Gson();
			jsInterfaceRequest = gson.fromJson( message, JSInterfaceRequest.class );
		}
		catch ( JsonSyntaxException e )
		{
			try
			{
				jsInterfaceRequest = parseMessageWithJsonObjectParams( message );
			}
			catch ( JSONException e1 )
			{
				jsInterfaceRequest = null;
			}
		}

		return jsInterfaceRequest;
	}

	/**
	 * Missing request or token keys leave those fields null, and a missing parameters key leaves
	 * params unset. Each parameter is read with getString, so numbers or nested objects become
	 * their string form and params stays a list of strings.
	 */
	private JSInterfaceRequest parseMessageWithJsonObjectParams( String message ) throws JSONException
	{
		JSONObject jsonObject = new JSONObject( message );
		JSONArray parameters;
		JSInterfaceRequest jsInterfaceRequest = new JSInterfaceRequest();

		// Attempting to retrieve each piece of data
		String request = ( jsonObject.has( "request" ) ) ? jsonObject.getString( "request" ) : null;
		String token = ( jsonObject.has( "token" ) ) ? jsonObject.getString( "token" ) : null;
		parameters = ( jsonObject.has( "parameters" ) ) ? jsonObject.getJSONArray( "parameters" ) : null;

		// Set all values
		jsInterfaceRequest.setRequest( request );
		jsInterfaceRequest.setToken( token );

		if ( parameters != null )
		{
			int arrayLength = parameters.length();
			List<String> parameterList = new ArrayList<String>();
			for ( int i = 0; i < arrayLength; ++i )
			{
				parameterList.add( parameters.getString( i ) );
			}
			jsInterfaceRequest.setParams( parameterList );
		}

		return jsInterfaceRequest;
	}

	private boolean isTokenInvalid( String token )
	{
		// A token is invalid when it is blank or differs from this activity's token; the
		// comparison is exact and case-sensitive.
		return !StringUtils.isNotBlank( token ) || !token.equals( this.token );
	}

}
