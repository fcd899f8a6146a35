package com.cydalor.viggle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import com.cydalor.viggle.dialogs.PointsDialog;
import com.cydalor.viggle.interfaces.AdDownloadListener;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.AModel;
import com.cydalor.viggle.model.AdThingyEngagement;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.model.Broadcasts;
import com.cydalor.viggle.model.DartModel;
import com.cydalor.viggle.model.DartWrapperModel;
import com.cydalor.viggle.model.JSInterfaceRequest;
import com.cydalor.viggle.model.JsonHashMap;
import com.cydalor.viggle.model.PointsNotificationPayload;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.ShowDetails;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.search.SearchActivity;
import com.cydalor.viggle.service.AdDownloadManager;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.ApiRequestGenerator;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.EventUploader;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.JSResponseUtil;
import com.cydalor.viggle.util.Macros;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Hosts a Viggle app (vapp) page in a WebView and exposes the JSInterface bridge to it.
 * Every bridge request must carry the token generated for this activity.
 */
public class VAppWebView extends ViggleBaseActivity {

	private final String TAG = "VAppWebView";

	public static final String SKIP_FIRE_COMPLETION = "SKIP_FIRE_COMPLETION";
	public static final String EXTRA_KEY_MODEL = "EXTRA_KEY_MODEL";
	public static final String VAPP_URL = "VAPP_URL";
	public static final String IS_VAPP_FLAG = "IsVad";
	public static final String IS_HTML_AD_EXTRA_FLAG = "IsHtmlAd";
	public static final String VAPP_URL_IS_FULL = "VAPP_URL_IS_FULL";
	public static final String VAPP_LEVEL = "VAPP_LEVEL";
	public static final int VAPPWEBVIEW_FROM_FOLLOWCURRENTAD_CODE = 1000;
	public static final String GO_TO_SEARCHACTIVITY = "GoToSearchActivity";
	private boolean skipFireCompletion;
	
	public static final int RESULT_COMPLETE = 100;
	public static final int RESULT_INCOMPLETE = 200;

	public WebView webView;
	private String url;
	private JSInterface jsInterface;
	private JSResponseUtil jsResponse;

	private String token;
	private boolean isUrlFull;
	private DartWrapperModel dartWrapperModel;
	private DartWrapperModel internalAd = null;
	private String section = "";
	private String screen = "";
	private DartModel dartModel;

	private HashSet<String> reminderSettingRequestIds = new HashSet<String>();
	private HashMap<String, Boolean> likeRequestIdsToLikeStatus = new HashMap<String, Boolean>();
	private int numTimesLoaded = 0;
	private boolean sendEventOnDestroy = false;
	private boolean goToSearchActivityOnBackPressed = false;
	private boolean isAllowedToLeave = true; //by default allow viewers to leave
	private String sViggleBridge = null;
	String whitelistedUrlStrings;
	
	private int vappLevel = 1;
	private int vappVersion = 0;
	private boolean isResultSet = false;

	private static final int WEB_VIEW_RESULT = 12345;

	private String lastMessage = null;

	private void generateAndSetToken() {
		SecureRandom r = new SecureRandom();
		String rnum = "";
		for (int x = 0; x < 4; x++) {
			rnum += r.nextInt(Integer.MAX_VALUE);
		}
		token = rnum;
	}
	
	

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_page_webview);

		generateAndSetToken();

		webView = (WebView) findViewById(R.id.webview);
		webView.clearHistory();
		webView.clearFormData();
		webView.clearCache(true);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				ViggleLog.d("VAppChromeClient console", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				return true;
			}

		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {				
				newUrl = newUrl.startsWith("tpbowhttp") ? newUrl.substring(5) : newUrl;
				view.loadUrl(newUrl); 
				return true; 
			}

			@Override
			public void onPageStarted(WebView view, String newUrl, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String newUrl) {
				numTimesLoaded++;

				// load JS on the first page, and afterwards only on whitelisted pages
				boolean isWhitelistedWebsite = isWhitelistedUrl(newUrl);
				if (numTimesLoaded == 1 || isWhitelistedWebsite) {
					String javascriptString = getJavascriptString();
					webView.loadUrl(javascriptString);
					ViggleLog.d(TAG, "Web view client JS string loaded");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}
		});

		WebSettings wvSettings = webView.getSettings();
		wvSettings.setJavaScriptEnabled(true);
		wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		wvSettings.setDomStorageEnabled(true);

		getIntentInformation();

		appendTokens();
		setUrlForAd();

		boolean isMyGuy = StringUtils.contains(url, "myguy");
		if (isMyGuy) {
			wvSettings.setLoadWithOverviewMode(true);
			wvSettings.setUseWideViewPort(true);
			wvSettings.setBuiltInZoomControls(false);
		}

		jsResponse = new JSResponseUtil(webView, vappVersion);
		ViggleLog.i(TAG, ">>>>>>>>>>> start vapp: level: " + vappLevel + " Version:" + vappVersion);
		if (Macros.isTestJSInterface) {
			jsInterface.setDesiredOrientations(prepareMessageCommon("setorientation", "0", "[landscape]", null, null, null, null));
		}
		
	}

	String prepareMessageCommon(String request, String param0, String param1, String param2, String param3, String param4, String param5) {
		JSONStringer json = new JSONStringer();
		String message = null;
		try {
			json.object().key("request").value(request).key("token").value(token).key("parameters").array();
			String[] toPush = { param0, param1, param2, param3, param4, param5 };
			for (int i = 0; i < toPush.length; ++i) {
				if (toPush[i] == null) {
					break;
				}
				json.value(toPush[i]);
			}
			json.endArray().endObject();
			message = json.toString();
			ViggleLog.d(TAG, "ViggleBridge (fake) -> JSInterface: " + message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	public void fireCompletion(boolean isComplete, JsonHashMap info) {
		if (!skipFireCompletion && dartWrapperModel != null) {
			EventUploader.postVADEngagementFromDart(dartWrapperModel, isComplete, info, section, screen);
			AdManager.issueFinishedForAd(dartWrapperModel);
		}
		setResult(isComplete ? RESULT_COMPLETE : RESULT_INCOMPLETE);
		isResultSet = true;
	}

	// boolean argument determines whether to exit app normally or display dialog.
	public void onClose(boolean isClose) {
		if (isClose) {
			if (!isResultSet) {
				// No result has been set yet, so report RESULT_OK.
				setResult(RESULT_OK);
			}
			this.finish();
			if (goToSearchActivityOnBackPressed) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				startActivity(intent);
			}
		}
		else {
			// Display pop here.
			ExitDialog.newInstance().show(getSupportFragmentManager(), "ExitDialog");
		}
	}

	@Override
	public void onBackPressed() {
		onClose(isAllowedToLeave);
		if (isAllowedToLeave) {
			super.onBackPressed();
		}
	}

	protected void keepEngaging(boolean isKeep) {
		if (!isKeep) {
			if (!isResultSet) {
				setResult(RESULT_CANCELED);
				isResultSet = true;
			}
			onClose(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViggleLog.d(TAG, "onDestroy() !!!");
		if (sendEventOnDestroy) {
			EventUploader.postEngagementFromDart(dartWrapperModel, section, screen);
		}

		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		System.gc();
	}

	@SuppressWarnings("deprecation")
	private void getIntentInformation() {
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(VAPP_URL)) {
				url = extras.getString(VAPP_URL);

				url = StringUtils.remove(url, "http://api.host.example/content/redir?u=");
			}
			if (extras.containsKey(GO_TO_SEARCHACTIVITY)) {
				goToSearchActivityOnBackPressed = extras.getBoolean(GO_TO_SEARCHACTIVITY);
			}
			if (extras.containsKey(SKIP_FIRE_COMPLETION)) {
				skipFireCompletion = extras.getBoolean(SKIP_FIRE_COMPLETION);
			}
		}
		
		dartWrapperModel = com.cydalor.viggle.adstuff.AdManager.adMap.get(url);
		if (extras.containsKey(IS_HTML_AD_EXTRA_FLAG)) {
			// html ads only report an engagement when the activity is destroyed
			sendEventOnDestroy = true;
		}
		else if (extras.getBoolean(IS_VAPP_FLAG, false)) {
			if (extras.containsKey("ad_map_key")) {
				String adMapKey = extras.getString("ad_map_key");
				dartWrapperModel = com.cydalor.viggle.adstuff.AdManager.adMap.get(adMapKey);
			}
			else if (extras.containsKey(EXTRA_KEY_MODEL)) {
				dartWrapperModel = (DartWrapperModel) extras.getSerializable(EXTRA_KEY_MODEL);
			} 
			if (dartWrapperModel != null) {
				dartModel = dartWrapperModel.getDartModel();
				// fall back to the ad's engagement URL when no URL was given
				if (StringUtils.isEmpty(url)) {
					url = dartWrapperModel.getAdThingy().getEngagement().getViggleAdURL();
				}
			}
			whitelistedUrlStrings = url;
			jsInterface = new JSInterface(dartModel);
			webView.addJavascriptInterface(jsInterface, "JSInterface");
		}
		isUrlFull = extras.getBoolean(VAPP_URL_IS_FULL, false);
		vappLevel = extras.getInt(VAPP_LEVEL, 1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ViggleLog.i(TAG, "configurationchanged");
		super.onConfigurationChanged(newConfig);
		
	}
	

	@SuppressLint("DefaultLocale")
	private void appendTokens() {
		String highToken = "";
		String lowToken = "";
		List<Cookie> cookies = ServiceManager.cookieStore.getCookies();
		String host = Uri.parse(StringUtils.defaultString(url)).getHost();
		for(Cookie cookie: cookies){
			// A token goes only to the host its cookie belongs to.
			String domain = StringUtils.removeStart(cookie.getDomain(), ".");
			if (host == null || !(host.equalsIgnoreCase(domain) || StringUtils.endsWithIgnoreCase(host, "." + domain))) {
				continue;
			}
			if (StringUtils.equals("high_token", cookie.getName())){
				highToken = cookie.getValue();
			}	
			if (StringUtils.equals("low_token", cookie.getName())){
				lowToken = cookie.getValue();
			}	
		}
		
		url += StringUtils.contains(url, "?") ? "&" : "?"; 
		if (!StringUtils.contains(url,"high_token")) {
			url += "high_token=" + highToken;
		}
		url += StringUtils.contains(url, "?") ? "&" : "?"; 
		if (!StringUtils.contains(url,"low_token")) {
			url += "&low_token=" + lowToken;
		}	

		ViggleLog.d(TAG, "Appended tokens to url");

	}

	private void setUrlForAd() {
		if (StringUtils.isNotBlank(url)) {
			String tempUrl = url;
			if (!isUrlFull) {
				if (StringUtils.contains(url, "?") && StringUtils.contains(url, "=")) {
					tempUrl += "&device=android";
				} else {
					tempUrl += "?device=android";
				}
			}
			webView.loadUrl(tempUrl);
			vappVersion = 0;
		}
	}

	/***
	 * Reads the contents of the raw files containing the vigglebridge javascript which is loaded into the webview. The base
	 * vigglebridge file is embedded into the second one only when vappLevel is 0. The result is formatted with the token and
	 * returned as the string which can be loaded to the webview.
	 * 
	 * @return String with Javascript
	 */
	private String getJavascriptString() {
		if (sViggleBridge == null) {
			String[] bridgeSources = new String[2];
			int[] ids = { R.raw.vapp_additional_required_level, R.raw.vapp_basic_level };
			for (int i = 0; i < 2; ++i) {
				InputStream is = this.getResources().openRawResource(ids[i]);
				BufferedReader br = null;
				StringBuffer jsStringBuffer = new StringBuffer();
				try {
					br = new BufferedReader(new InputStreamReader(is));
					String jsLine = "";
					while ((jsLine = br.readLine()) != null) {
						jsStringBuffer.append(jsLine);
					}
				} catch (Exception e) {
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
						}
					}
				}
				bridgeSources[i] = jsStringBuffer.toString();
			}
			// The first placeholder stays "%s" for the token; the base bridge is embedded only when vappLevel is 0.
			sViggleBridge = String.format(bridgeSources[1], "%s", vappLevel == 0 ? bridgeSources[0] : "");
		}
		return String.format(sViggleBridge, token);
	}

	private JSInterfaceRequest getRequest(String message) {
		JSInterfaceRequest jsInterfaceRequest;
		try {
			jsInterfaceRequest = new Gson().fromJson(message, JSInterfaceRequest.class);
		} catch (JsonSyntaxException e) {
			ViggleLog.d(TAG, "getRequest 1.3");
			try {
				ViggleLog.d(TAG, "getRequest 1.4");
				jsInterfaceRequest = parseMessageWithJsonObjectParams(message);

				ViggleLog.d(TAG, "getRequest 1.5");
			} catch (JSONException e1) {
				ViggleLog.e(TAG, "getRequest 1.6 WARNING: The JSInterfaceRequest is invalid.");
				jsInterfaceRequest = null;
			}
		}
		return jsInterfaceRequest;
	}

	private JSInterfaceRequest parseMessageWithJsonObjectParams(String message) throws JSONException {
		JSONObject jsonObject = new JSONObject(message);
		String request = (jsonObject.has("request")) ? jsonObject.getString("request") : null;
		String token = (jsonObject.has("token")) ? jsonObject.getString("token") : null;

		JSInterfaceRequest jsInterfaceRequest = new JSInterfaceRequest();
		jsInterfaceRequest.setRequest(request);
		jsInterfaceRequest.setToken(token);
		
		JSONArray parameters = (jsonObject.has("parameters")) ? jsonObject.getJSONArray("parameters"): null;

		if (parameters != null) {
			int arrayLength = parameters.length();
			List<String> parameterList = new ArrayList<String>();
			for (int i = 0; i < arrayLength; ++i) {
				parameterList.add(parameters.getString(i));
			}
			jsInterfaceRequest.setParams(parameterList);
		}

		return jsInterfaceRequest;
	}

	private class JSInterface {

		private String engagementUrl;
		private String startUrl;
		private String endUrl;
		private String impressionUrl;

		public JSInterface(DartModel dartModel) {
			if (dartModel != null) {
				engagementUrl = dartModel.getEngagementLink();
				startUrl = dartModel.getStartedLink();
				endUrl = dartModel.getFinishedLink();
				impressionUrl = dartModel.getImpressionLink();
			}
		}

		/**
		 * This function is used to reflect and message back to the webview. It takes in a 1 parameter as below. i. message : only
		 * parameter. String of message to be sent back
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void reflect(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * Ends the vapp, reporting whether it was completed and closing it when asked to.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void end(String message) {
			ViggleLog.d(TAG, "******************end called "+message);
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				boolean completed = true;
				String result = request.getParams().get(1);				
				String close = request.getParams().get(2);

				JsonHashMap info = new JsonHashMap(request.getParams().get(3));

				if (GeneralUtils.isFalse(result)) {
					completed = false;
				} else if (GeneralUtils.isTrue(result)) {
					completed = true;
				}
				boolean dismissAd = false;
				if (GeneralUtils.isTrue(close)) {
					dismissAd = true;
				}

				fireCompletion(completed, info);

				if (dismissAd) {
					// Close the engagement when the page asks for it.
					onClose(isAllowedToLeave);
				}

			jsResponse.sendResponse(request);

			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * Reports whether the engagement was completed. Takes in the result first to determine whether the engagement was
		 * successful, then the extra info.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void assignPoints(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;
				
				String result = request.getParams().get(1);
				
				boolean completed = GeneralUtils.isTrue(result);

				JsonHashMap info = new JsonHashMap(request.getParams().get(2));

				fireCompletion(completed, info);

				jsResponse.sendResponse(request);
				
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * closes the vapp as if the back button was pressed.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void close(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;
				
				jsResponse.sendResponse(request);
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						VAppWebView.this.onBackPressed();
					}

				});
				
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * getReminder checks if user already has reminder set for the show. i. episodeId : ID of the episode to
		 * be checked.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void getReminder(final String message) {
			final JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;
				
				String episodeId = request.getParams().get(1);
				final List<String> episodeIds = new ArrayList<String>();
				episodeIds.add(episodeId);

				UserManager.getUser(VAppWebView.this, new UserListener() {

					@Override
					public void userUnavailable() {
					}

					@Override
					public void onUserAvailable(User user) {
						ApiRequest apiRequest = ApiRequestGenerator.generateBroadcastDataRequest(episodeIds, user);
						ApiDownloadManager.scheduleApiRequest(apiRequest, VAppWebView.this, new ApiRequestListener() {

							@Override
							public void onDataAvailable(ResponseWrapper responseWrapper) {
								StringBuilder ret = new StringBuilder();
								Broadcasts broadcasts = (Broadcasts) responseWrapper.getData();
								if (broadcasts != null) {
									List<BroadcastData> broadcastDataList = broadcasts.getBroadcasts();
									if (broadcastDataList != null && broadcastDataList.size() == 1) {
										// checks the reminder only when exactly one broadcast is returned
										BroadcastData broadcastData = broadcastDataList.get(0);
										String guid = broadcastData.getScheduledProgramId();
										if (ReminderManager.INSTANCE.isReminderSet(getApplicationContext(), guid)) {
											ret.append("YES");
										} else {
											ret.append("NO");
										}
									}
								}
								Map<String, String> map = new HashMap<String, String>();
								map.put("reminder_set", ret.toString());
								jsResponse.sendResponse(request, map);
							}

							@Override
							public void onApiRequestError(List<ResponseError> error) {
								if (error != null && error.size() > 0) {
									jsResponse.sendResponse(request,
											"An error occurred while requesting network data for getReminder. Error type: "
													+ error.get(0).toString());
								}
							}

							@Override
							public boolean isListeningForRequest(String requestId) {
								return false;
							}
						});
					};
				});
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * setReminder sets the reminder for the user. It takes in 2 params as below. i. episodeId : ID of the episode to be set.
		 * 
		 * ii. shouldSet : Whether the reminder should be set or deleted depending on param being 'YES' or 'NO' resp.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void setReminder(String message) {
			final JSInterfaceRequest request = getRequest(message);
			
			try {
				if (isTokenInvalid(request.getToken()))
					return;
				
				final String episodeId = request.getParams().get(1);
				final String shouldSet = request.getParams().get(2);
				Map<String, String> map = new HashMap<String, String>();
				map.put("reminder_set", shouldSet);
				boolean reminderExists = ReminderManager.INSTANCE.isReminderSet(VAppWebView.this, episodeId);
				boolean shouldSetBoolean = GeneralUtils.isTrue(shouldSet);
				String s = episodeId + shouldSet;
	
				if (shouldSetBoolean && !reminderExists) {
					// Check to see if show id is valid
					List<String> showIds = new ArrayList<String>();
					showIds.add(episodeId);
					UserManager.getUser(VAppWebView.this, new UserListener() {
	
						@Override
						public void userUnavailable() {
							jsResponse.sendResponse(request, "User unavailable!");
						}
	
						@Override
						public void onUserAvailable(final User user) {
							ApiRequest apiRequest = ApiRequestGenerator.generateBroadcastDataRequest(showIds, user);
							reminderSettingRequestIds.add(apiRequest.getRequestId());
							final Context context = getApplicationContext();
	
							ApiDownloadManager.scheduleApiRequest(apiRequest, new ApiRequestListener() {
	
								@Override
								public boolean isListeningForRequest(String requestId) {
									return false;
								}
	
								@Override
								public void onDataAvailable(ResponseWrapper responseWrapper) {
									AModel data = responseWrapper.getData();
	
									if (data == null || !(data instanceof Broadcasts)) {
										throw new RuntimeException("Received data is either null or not of type BroadcastData!");
									}
									Broadcasts broadcasts = (Broadcasts) data;
									List<BroadcastData> broadcastData = broadcasts.getBroadcasts();
	
									if (broadcastData == null || broadcastData.isEmpty()) {
										String errString = "Cannot create a reminder for that show!";
										Toast.makeText(context, errString, Toast.LENGTH_LONG).show();
										jsResponse.sendResponse(request, errString);
									} else if (ReminderManager.INSTANCE.isReminderSet(context, episodeId)) {
										String errString = "A reminder is already set for that show.";
										Toast.makeText(context, errString, Toast.LENGTH_LONG).show();
										jsResponse.sendResponse(request, errString);
									} else {
										BroadcastData show = broadcastData.get(0);
										jsResponse.sendResponse(request, map);
										ReminderManager.INSTANCE.setReminder(VAppWebView.this, show.toReminderDetails(), null);
									}
								}
	
								@Override
								public void onApiRequestError(List<ResponseError> errors) {
									Toast.makeText(context, "Was unable to set reminder!", Toast.LENGTH_LONG).show();
									jsResponse.sendResponse(request, "Was unable to set reminder!");
								}
	
							});
						}
					});
				} else if (!shouldSetBoolean && reminderExists) {
					ReminderManager.INSTANCE.cancelAndDeleteReminder(VAppWebView.this, episodeId);
					jsResponse.sendResponse(request, map);
				} else {
					// Nothing to change; report the requested state with an explanation
					jsResponse.sendResponse(request, map, "No need to perform opperation. Should set: " + shouldSet
							+ ", Reminder already exists: " + reminderExists, null);
				}
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * setLike Sets the like for the show. It takes in only 2 parameters as below i. showId : ID of the show to be liked ii. shouldLike
		 * : Whether the show should be liked or unliked. 'YES' or 'NO' respectively.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void setLike(String message) {
			final JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				String showId = request.getParams().get(1);
				final String shouldLike = request.getParams().get(2);

				final ApiRequest apiRequest;
				String s = showId + "like";
				if (GeneralUtils.isTrue(shouldLike)) {
					apiRequest = ApiRequestGenerator.generateLikeApiRequest(showId);
				} else if (GeneralUtils.isFalse(shouldLike)) {
					apiRequest = ApiRequestGenerator.generateUnlikeApiRequest(showId);
				} else {
					jsResponse.sendResponse(request, "Value \"ShouldLike\" is invalid.");
					return; // Short circuits method
				}
				likeRequestIdsToLikeStatus.put(apiRequest.getRequestId(), new Boolean(shouldLike));

				final Map<String, String> map = new HashMap<String, String>();
				map.put("liked", GeneralUtils.isTrue(shouldLike)? "YES" : "NO");

				ApiDownloadManager.scheduleApiRequest(apiRequest, VAppWebView.this, new ApiRequestListener() {

					@Override
					public void onDataAvailable(ResponseWrapper responseWrapper) {
						jsResponse.sendResponse(request, map);
					}

					@Override
					public void onApiRequestError(List<ResponseError> error) {
						if (error != null && error.size() > 0) {
							ResponseError firstError = error.get(0);
							jsResponse.sendResponse(request, map, firstError.toString(), null);
						}
					}

					@Override
					public boolean isListeningForRequest(String requestId) {
						return false;
					}

				});
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * getLike Gets the like for the show. it takes in only the showId as a parameter i. showId : ID of the show
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void getLike(String message) {
			final JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				if (request.getParams() == null || request.getParams().size() < 2) {
					jsResponse.sendResponse(request, "An error occurred while requesting network data for getLike.");
					return;
				}

				String showId = request.getParams().get(1);
				ApiRequest apiRequest = new ApiRequest();
				apiRequest.setRequestUrl(BootstrapUtil.getShowDetailURL());
				apiRequest.getParams().put("program_id", showId);
				ApiDownloadManager.scheduleApiRequest(apiRequest, new ApiRequestListener() {

					@Override
					public void onDataAvailable(ResponseWrapper responseWrapper) {
						if (responseWrapper != null && responseWrapper.getData() != null) {
							ShowDetails showDetails = (ShowDetails) responseWrapper.getData();
							Map<String, String> map = new HashMap<String, String>();
							map.put("liked", GeneralUtils.isTrue(showDetails.getIsLiked()) ? "YES" : "NO");
							ViggleLog.i(TAG, "showid " + showDetails.getShowId() + " is liked:" + showDetails.getIsLiked());
							jsResponse.sendResponse(request, map);
							return;
						}
						jsResponse.sendResponse(request, "An error occurred while requesting network data for getLike.");
					}

					@Override
					public void onApiRequestError(List<ResponseError> error) {
						if (error != null && error.size() > 0) {
							jsResponse.sendResponse(request, "An error occurred while requesting network data for getLike. Error type: "
									+ error.get(0).toString());
						}
					}

					@Override
					public boolean isListeningForRequest(String requestId) {
						return false;
					}

				});
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * getLowToken sends back the low token of the person along with response true.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void getLowToken(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				String lowToken = "";
				List<Cookie> cookies = ServiceManager.cookieStore.getCookies();
				for(Cookie cookie: cookies){
					if (StringUtils.equals("low_token", cookie.getName())){
						lowToken = cookie.getValue();
					}	
				}
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("low_token", lowToken);
				jsResponse.sendResponse(request, map);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * getUserInfo Gets the userinfo and send back the information with true response.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void getUserInfo(final String message) {
			final JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				UserManager.getUser(VAppWebView.this, new UserListener() {

					@Override
					public void userUnavailable() {
						jsResponse.sendResponse(request, "User not available");
					}

					@Override
					public void onUserAvailable(User user) {
						jsResponse.sendResponse(request, user);
					}
				});
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}
		
		/**
		 * dial
		 * Opens the dialer with the given number on devices with telephony; other devices do nothing. A response is sent either way.
		 * 
		 * @param message
		 * @deprecated
		 */
		@Deprecated
		@JavascriptInterface
		public void dial(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				String phoneNumber = request.getParams().get(1);

				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					String phoneStr = "tel:" + phoneNumber.trim();
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(phoneStr));
					startActivity(intent);
				}

				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * linkout
		 * Opens the given URL with an external viewer.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void linkout(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;
				String url = request.getParams().get(1);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);

				jsResponse.sendResponse(request);
				
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * setWebViewShouldScrollWhenReachingEnd iOS only.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void setWebViewShouldScrollWhenReachingEnd(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				// no-op for Android
				jsResponse.sendResponse(request, "not supported by Android");
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * This function is used to open a new url in a new VAppWebView, started for result. Parameters: ii.
		 * presentModalViewController : read but not used. iii. url : Url of the new web page.
		 * 
		 * @param message
		 */
		public void addView(String message, final DartWrapperModel internalAd) {
			final JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken())) {
					return;
				}

				String presentModalViewController = request.getParams().get(1);

				final String url = request.getParams().get(2);
				boolean presentModal = GeneralUtils.isTrue(presentModalViewController);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(VAppWebView.this, VAppWebView.class);

						if (internalAd != null) {
							intent.putExtra(EXTRA_KEY_MODEL, internalAd);
						}
						intent.putExtra(VAPP_URL, url);
						intent.putExtra(IS_VAPP_FLAG, true);
						intent.putExtra(VAPP_URL_IS_FULL, true);

						startActivityForResult(intent, VAPPWEBVIEW_FROM_FOLLOWCURRENTAD_CODE);
					}

				});
				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * removeView ends the vapp when its parameter is true. ii. removeAll : boolean whether to remove the view.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void removeView(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				String removeStr = request.getParams().get(1);
				if (GeneralUtils.isTrue(removeStr)) {
					VAppWebView.this.finish();
				}
				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * no longer available
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void enableChrome(String message) {
			// Does nothing
		}

		/**
		 * Determines whether user is allowed to leave the current activity by pressing the back button
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void allowToLeave(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken())) {
					return;
				}

				String sIsEnabled = request.getParams().get(1); // the boolean 'YES' or 'NO' sent from JS
				isAllowedToLeave = GeneralUtils.isTrue(sIsEnabled);
				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}
		
		/**
		 * Returns whether or not the user is allowed to leave from the back button. 
		 * @param message
		 */
		@JavascriptInterface
		public void getAllowToLeave(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken())) {
					return;
				}
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("allowtoleave", (isAllowedToLeave ? "YES" : "NO"));
				
				jsResponse.sendResponse(request, map);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * Starts VideoPlayerClass with the request and links it to this page's JS response helper.
		 * 
		 * @param message
		 */
		public void playVideoWithFeedback(String message, final DartWrapperModel internalAd) {
			final JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				Intent intent = new Intent(getApplicationContext(), VideoPlayerClass.class);

				if (internalAd != null) {
					intent.putExtra(VideoPlayerClass.EXTRA_KEY_DART_WRAPPER, internalAd.getAdUrl());
				}
				intent.putExtra("VIDEO_REQUEST", request);
				VideoPlayerClass.linkJSResonse(jsResponse);

				startActivityForResult(intent, WEB_VIEW_RESULT);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}

		}

		@Deprecated
		private String extractFuncName(String func) {
			int m = 0;
			for (m = 0; m < func.length(); ++m) {
				if (func.charAt(m) == ' ') {
					break;
				}
			}
			int n = m + 1;
			for (; n < func.length(); ++n) {
				if (func.charAt(n) == '(') {
					break;
				}
			}

			return func.substring(m + 1, n);
		}

		/**
		 * showModal display : a POINTSMODAL with the message. It takes in 3 parameters as below. i. title : Title of modal. ii. points :
		 * Points received. iii. content : Body of text inside the modal.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void showModal(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				String title = request.getParams().get(1);
				String points = request.getParams().get(2);
				String content = request.getParams().get(3);
				
				final PointsNotificationPayload payload = new PointsNotificationPayload();
				payload.setModalTitle(title);
				payload.setPointsReceived(points);
				payload.setMessage(content);
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PointsDialog dlg = PointsDialog.newInstance();
						dlg.setPayload(payload);
						FragmentManager fm = getSupportFragmentManager();						
						dlg.show(fm, "MODAL_DLG");
					}
					
				});
				
				
				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}

		}

		/**
		 * browserGoBack This is equivalent to user pressing “Back” btn in the mobile browser, allowed only on whitelisted pages.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void browserGoBack(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken())) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isWhitelistedUrl(webView.getUrl())) {
							webView.goBack();
						}
					}

				});

				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * browserGoForward This is equivalent to user pressing “Forward” btn in the mobile browser.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void browserGoForward(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						webView.goForward();
					}

				});

				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * browserLoad Instruction to load the Url in this web view.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void browserLoadPage(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;
				final String url = request.getParams().get(1);

				ViggleLog.d(TAG, "url=" + url);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						webView.loadUrl(url);
					}

				});

				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * setTitleBarSubTitle Passes a string for secondary text straight on. i. subTitleStr :
		 * String The subtitle that will be displayed on the app.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void setTitleBarSubTitle(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				final String title = request.getParams().get(1);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						TextView txtVAppTitle = (TextView) findViewById(R.id.txtVAppTitle);
						txtVAppTitle.setText(title);
						txtVAppTitle.setVisibility(View.VISIBLE);
					}

				});
				
				jsResponse.sendResponse(request);
				
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * set TitleBar message
		 * 
		 * i. titleStr : String The string that is to be displayed in the title bar.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void setTitleBarTitle(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				final String title = request.getParams().get(1);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						TextView txtVAppTitle = (TextView) findViewById(R.id.txtVAppTitle);
						txtVAppTitle.setText(title);
						txtVAppTitle.setVisibility(View.VISIBLE);
					}

				});

				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * Hides the title bar layout and shows an image in its place. i. image URL for portrait. ii. image URL for landscape.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void setTitleBarImage(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				final String imagePortUrl = request.getParams().get(1);
				final String imageLandUrl = request.getParams().get(2);
				final View titleBarLayout = (View) findViewById(R.id.title_bar_layout);
				final ImageView titleBarImg = (ImageView) findViewById(R.id.vapp_title_bar_img);
		
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						titleBarLayout.setVisibility(View.GONE);
						titleBarImg.setVisibility(View.VISIBLE);
						
						String imageUrl = GeneralUtils.isPortrait(VAppWebView.this) ? imagePortUrl : imageLandUrl;
						VAppWebView.this.getImageFetchingLifecycle().loadImage(titleBarImg, imageUrl);
					}

				});

				jsResponse.sendResponse(request);
				
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * setDesiredOrientations to set the desired orientation for the app. Subsequently also locks the orientations in that area
		 * 
		 * i. i.e. [”portrait”] – Locks just portrait view ii. i.e. [”landscape”] – Locks just landscape view iii. i.e. [”landscape”,
		 * “portrait”] – Allows user to switch between the two
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void setDesiredOrientations(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				final String params = request.getParams().get(1).toLowerCase();
				final boolean isPort = params.contains("portrait");
				final boolean isLand = params.contains("landscape");
				
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isPort ^ isLand) {
							setRequestedOrientation(isPort ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						} else if (isPort && isLand) {
							// If both requested, then act as though sensor active
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
					}
					
				});

				
				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}

		}

		/**
		 * setLeftButtonTitle sets the text of a button on the left. It takes in only 1 parameter as below. i. title : String name shown on
		 * the title of the left button
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void setLeftButtonTitle(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				// Button not part of GUI so has no effect here
				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * postToSocialNetwork opens the social posting page. i. text : text of the post. ii. title : title of the post.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void postToSocialNetwork(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;
				final String text = request.getParams().get(1);
				final String url = request.getParams().get(2);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(VAppWebView.this, PostChatterActivity.class);
						intent.putExtra("Title", url);
						intent.putExtra("TitleTwitter", url);
						intent.putExtra("FacebookPretext", text);
						
						startActivity(intent);
					}
					
				});
				
				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}

		}

		/**
		 * whitelist adds the given URLs to the comma-separated whitelist of pages that get the bridge script.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void whitelist(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken()))
					return;

				final String urls = request.getParams().get(1);
				if (!isWhitelistedUrl(urls)) {
					whitelistedUrlStrings += "," + urls;
				}

				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}

		}

		@JavascriptInterface
		public void showAd(String message) {
			final JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken())) {
					return;
				}

				String url = request.getParams().get(1);

				AdDownloadManager.getInstance().addTask(getApplicationContext(), url, new AdDownloadListener() {

					@Override
					public void onAdReady(String adUrl, DartWrapperModel dartwrapper) {
						internalAd = dartwrapper;
						jsResponse.sendResponse(request, dartwrapper);
					}
				});
			} catch (Exception e) {
				ViggleLog.e(TAG, e.toString());
				jsResponse.sendResponse(request, e);
			}
		}

		@JavascriptInterface
		public void followCurrentAd(String message) {
			JSInterfaceRequest request = getRequest(message);

			try {
				if (isTokenInvalid(request.getToken())) {
					return;
				}

				AdThingyEngagement ad = internalAd.getAdThingy().getEngagement();
				String callbackIndex = request.getParams().get(0);
				if (ad.getEngagementType() == AdThingyEngagement.EngagementType.VIDEO) {
					String msg = prepareMessageCommon("playvideowithcallback", "-1", "-1", callbackIndex, ad.getVideoURL(), "true", "false");
					playVideoWithFeedback(msg, internalAd);
					
				} else if (ad.getEngagementType() == AdThingyEngagement.EngagementType.VIGGLE_APP) { 
					String msg = prepareMessageCommon("addview", "-1", "false", ad.getViggleAppURL(), null, null, null);
					lastMessage = message;
					addView(msg, internalAd);
				}
				
				
				request.setParam(0, "-1");
				jsResponse.sendResponse(request);
				
			} catch (Exception e) {
				request.setParam(0, "-1");
				jsResponse.sendResponse(request, e);
			}

		}

		/**
		 * presentModalViewController This is to navigate to another screen completely, opening the url in a new VAppWebView. It
		 * takes in only 1 param as below. i. url : String, the url of the screen that is to be navigated to.
		 * 
		 * @param message
		 */
		@Deprecated
		@JavascriptInterface
		public void presentModalViewController(String message) {
			JSInterfaceRequest request = getRequest(message);
			try {
				if (isTokenInvalid(request.getToken())) {
					return;
				}

				final String url = request.getParams().get(1);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(VAppWebView.this, VAppWebView.class);
						intent.putExtra(VAPP_URL, url);
						intent.putExtra(IS_VAPP_FLAG, true);
						intent.putExtra(VAPP_URL_IS_FULL, true);
						startActivity(intent);
					}

				});
				jsResponse.sendResponse(request);
			} catch (Exception e) {
				jsResponse.sendResponse(request, e);
			}
		}

		/**
		 * pushViewController Same as presentModalViewController.
		 * 
		 * It takes in only 1 param as below. i. url : String, the url of the screen that is to be opened.
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void pushViewController(String message) {
			presentModalViewController(message);
		}

	};

	private boolean isTokenInvalid(String token) {
		return !StringUtils.isNotBlank(token) || !token.equals(this.token);
	}

	private boolean isWhitelistedUrl(String pageUrl) {
		if (pageUrl == null || whitelistedUrlStrings == null) {
			return false;
		}
		for (String entry : StringUtils.split(whitelistedUrlStrings, ',')) {
			if (StringUtils.equals(StringUtils.trim(entry), pageUrl)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ViggleLog.i(TAG, ">>>>>>>>>>ACTIVITY RESULT "+requestCode+" "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {	
			case VAPPWEBVIEW_FROM_FOLLOWCURRENTAD_CODE:
				boolean completed = resultCode == RESULT_COMPLETE;
				if (completed && lastMessage != null) {
					JSInterfaceRequest request = getRequest(lastMessage);
					try {
						if (isTokenInvalid(request.getToken())) {
							return;
						}
						jsResponse.sendResponse(request);
					} catch (Exception e) {
						jsResponse.sendResponse(request, e);
					} finally {
						lastMessage = null;
					}
				}
				break;
			default:
				break;
		}
		
	}
	
	public static class ExitDialog extends DialogFragment {

		public static ExitDialog newInstance() {
			ExitDialog frag = new ExitDialog();
			Bundle args = new Bundle();
			frag.setArguments(args);
			return frag;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			int style = DialogFragment.STYLE_NO_FRAME, theme = 0;
			setStyle(style, theme);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			String title = "You have not completed this bonus engagement. Go back without receiving your bonus points, or continue.";

			return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setNegativeButton("Go Back", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						((VAppWebView) getActivity()).keepEngaging(false);
					}
				}).setPositiveButton("Continue", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						((VAppWebView) getActivity()).keepEngaging(true);
					}
				}).create();
		}
	}

}
