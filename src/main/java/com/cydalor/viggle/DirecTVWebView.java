/*
 * Runs a web sign-in flow in a WebView for the URL passed in the EXTRA_KEY_URL extra, after first
 * copying cookies from the shared HTTP cookie store into the WebView cookie manager. After each
 * page finishes loading, the client injects script that hands the page HTML to
 * GetHtmlSourceJavaScriptInterface. That bridge finishes with RESULT_OK when the HTML holds a
 * success status. When it sees the auto-submitting callback form, it starts
 * checkIfAuthSucceededTask, which reloads the user and either finishes with RESULT_OK or shows
 * errorDialog. Pressing back, or dismissing or cancelling the error dialog, ends with
 * RESULT_CANCELED.
 */
package com.cydalor.viggle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.dialogs.GenericProgressDialog;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.ServiceManager;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DirecTVWebView extends ViggleBaseActivity {

	private WebView wv;
	public static final String TAG = "DirecTVWebView";
	private String mUrl;
	public static String EXTRA_KEY_URL = "WEBPAGE_URL";
	
	/**
	 * Set to true in onPageFinished when the finished URL contains the authn path.
	 */
	boolean forceFinish = false;
	
	/**
	 * Guards the body of checkIfAuthSucceededTask: it runs only while the counter is zero or less,
	 * and the counter is incremented on entry.
	 */
	int counter = 0;
	
	/**
	 * Built when the activity is constructed. Its DialogInterface sets RESULT_CANCELED and
	 * finishes on both dismiss and cancel, so any error it reports ends the screen.
	 */
	BasicDialogFragment errorDialog = BasicDialogFragment.newInstance("Error", "An error occurred.  Please try again later.", new DialogInterface(){
		@Override
		public void dismiss() {
			DirecTVWebView.this.setResult(RESULT_CANCELED);
			DirecTVWebView.this.finish();
		}

		@Override
		public void cancel() {
			DirecTVWebView.this.setResult(RESULT_CANCELED);
			DirecTVWebView.this.finish();
		}});
	
	/**
	 * Shown while the user is reloaded; the listener below checks isVisible before dismissing it.
	 */
	GenericProgressDialog progressDialog = new GenericProgressDialog();
	
	
	
	/**
	 * Reloads the user and checks whether a DirecTV e-token is now present, which tells
	 * us that the authorization succeeded.
	 * 
	 * It is started by the JavaScript interface at the bottom once the page source shows
	 * the authn_callback form, and only while the task is still pending, since a task runs once.
	 */
	AsyncTask<Void, Void, Void> checkIfAuthSucceededTask = new AsyncTask<Void, Void, Void>() {



		@Override
		protected Void doInBackground(Void... params) {

			// The first pass increments the counter to 1, so any later pass skips the sleep and
			// the reload.
			if (counter <= 0) {

				counter++;
				progressDialog.show(getSupportFragmentManager(), "prog-dialog");

				SystemClock.sleep(1500);  

				UserManager.clearUserData();

				UserManager.getUser(DirecTVWebView.this, new UserListener() {

					@Override
					public void userUnavailable() {
						// The error dialog appears only if the progress dialog is still showing;
						// otherwise the failure produces no dialog.
						if (progressDialog.isVisible()) {
							progressDialog.dismiss();
							errorDialog.show(getSupportFragmentManager(), "error-dialog");
						}
					}

					@Override
					public void onUserAvailable(User user) {
						if (progressDialog.isVisible()) {
							progressDialog.dismiss();
						}

						// Success needs a non-null user with a non-blank e-token; a null user or a
						// blank token falls through to the error dialog, which then cancels the
						// activity.
						if (user != null && StringUtils.isNotBlank(user.getDirecTvEToken())) {
							DirecTVWebView.this.setResult(RESULT_OK);
							DirecTVWebView.this.finish();
						}
						else {
							errorDialog.show(getSupportFragmentManager(), "error-dialog");
						}					
					}});
			}

			return null;
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_webview);

		LinearLayout mainLayout = (LinearLayout) this.findViewById(R.id.main_layout);
		TextView pageTitle = (TextView) this.findViewById(R.id.page_title);
		pageTitle.setVisibility(View.INVISIBLE);

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			if (extras.containsKey(EXTRA_KEY_URL)) {
				mUrl = extras.getString(DirecTVWebView.EXTRA_KEY_URL);

				if (StringUtils.contains(mUrl, "?")) {

				}
			}
		}

		// The WebView is created in code, and doCookieStuff runs before any loadUrl so that the
		// first request already carries the copied cookies.
		wv = new WebView(this);
		doCookieStuff();

		ViggleLog.d(TAG, "the new usrl is: " + mUrl);
		wv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mainLayout.addView(wv);



		WebSettings ws = wv.getSettings();
		// JavaScript must be on for the script injected in onPageFinished to run. The bridge name
		// "HTMLOUT" must match the window.HTMLOUT call in that script.
		ws.setJavaScriptEnabled(true);
		GetHtmlSourceJavaScriptInterface jsIterface = new GetHtmlSourceJavaScriptInterface();
		wv.addJavascriptInterface(jsIterface, "HTMLOUT");

		
		//FOR JS DEBUGING
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				ViggleLog.d("JSConsole", message + " -- From line "
						+ lineNumber + " of "
						+ sourceID);
			}
		});


		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ViggleLog.d(TAG, "shouldOverrideUrlLoading() called for url = " + url);
				// Returning the default result lets the WebView load each URL itself; the override
				// only logs.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				ViggleLog.d(TAG, "onPageStarted()");
				super.onPageStarted(view, url, favicon);
			}


			@Override
			public void onPageFinished(WebView view, String url) {

				// Whatever the URL, every finished page ends with the source-dump script, so
				// getSource sees each page in turn, wrapped in '<head>' tags.
				ViggleLog.d(TAG, "onPageFinished() url = " + url);

				// A match sets forceFinish and reads the high_token cookie through getHighToken.
				if (StringUtils.contains(url, "idp.dtvce.com/dtv-idp-authn")) {
					forceFinish = true;

					getHighToken();

				}
				else if (StringUtils.contains(url, "https://api.app.example/dtv/authn_callback")) {

				}

				//call the jscallback to see the page
				DirecTVWebView.this.wv.loadUrl("javascript:window.HTMLOUT.getSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Load errors are only logged; the activity stays open on the failed page.
				ViggleLog.d(TAG, "onReceivedError() : an error occorred yo : " + errorCode + " = " + description);

			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				ViggleLog.d(TAG, "onReceivedSslError()");

				//do not load pages with an invalid certificate
				handler.cancel();
			}

		});

		// With a missing or blank URL nothing is loaded and the WebView stays empty.
		if (StringUtils.isNotBlank(mUrl)) {
			ViggleLog.d(TAG, "about to load : " + mUrl);
			wv.loadUrl(mUrl);
		}
	}

	/**
	 * Scans the shared cookie store in order and returns the value of the first cookie named
	 * high_token, or null when there is none or the list is empty.
	 */
	private String getHighToken() {
		@SuppressWarnings("deprecation")
		List<org.apache.http.cookie.Cookie> cookieList = ServiceManager.cookieStore.getCookies();
		for (org.apache.http.cookie.Cookie val : cookieList) {
			if (val.getName() != null && StringUtils.equals(val.getName(), "high_token")) {
				return val.getValue();
			}
		}
		return null;
	}

	/**
	 * Takes the cookie list first, clears session cookies in the WebView cookie manager, and waits
	 * 1 s. Each cookie is then written as "name=value; domain=d" under its own domain and again
	 * under "app.example", with a sync after each one. For example, cookie a=b on domain d gives
	 * "a=b; domain=d" twice. Because this runs from onCreate on the UI thread, the two sleeps hold
	 * it for about 2 s.
	 */
	private void doCookieStuff() {
		
		@SuppressWarnings("deprecation")
		List<org.apache.http.cookie.Cookie> cookieList = ServiceManager.cookieStore.getCookies();

		// createInstance must come before the getInstance().sync() calls below.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();

		// Clear the session cookies stored in cookie manager.
		cookieManager.removeSessionCookie();

		SystemClock.sleep(1000);

		for (org.apache.http.cookie.Cookie httpCookie : cookieList) {
			String cookieString = httpCookie.getName() + "=" + httpCookie.getValue() + "; domain=" + httpCookie.getDomain();
			cookieManager.setCookie(httpCookie.getDomain(), cookieString);
			cookieManager.setCookie("app.example",  cookieString);
			CookieSyncManager.getInstance().sync();
		}

		SystemClock.sleep(1000); //wait before the final sync of the cookies
		CookieSyncManager.getInstance().sync();
	}


	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Looks up WebView's public no-argument onResume by reflection and invokes it on wv;
			// any exception is printed and ignored.
			Class.forName("android.webkit.WebView")
			.getMethod("onResume", (Class[]) null)
			.invoke(wv, (Object[]) null);

		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Same reflective call as in onResume, but for onPause.
			Class.forName("android.webkit.WebView")
			.getMethod("onPause", (Class[]) null)
			.invoke(wv, (Object[]) null);

		} catch(Exception e) {
			e.printStackTrace();
		}

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViggleLog.d(TAG, "onDestroy() !!!");
		// Once destroyed, the WebView is nulled so that it is destroyed only once.
		if (wv != null) {
			wv.destroy();
			wv = null;
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller sees
		// RESULT_CANCELED.
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();  
	}

	//JavaScript interface class needed to receive page source dom
	class GetHtmlSourceJavaScriptInterface
	{
		/**
		 * The annotation is what exposes the method to page script on newer API levels. The
		 * WebView calls it on its bridge thread, not the main thread.
		 */
		@JavascriptInterface
		public void getSource(String html)
		{
			// This is a plain substring test anywhere in the page, so a body such as
			// {"status":"success"} shown as text is enough to finish with RESULT_OK.
			if (StringUtils.contains(html, "\"status\":\"success\"")) {
				DirecTVWebView.this.setResult(RESULT_OK);
				DirecTVWebView.this.finish();
			}
			else if (StringUtils.containsIgnoreCase(html, "https://api.app.example/dtv/authn_callback") && 
					StringUtils.containsIgnoreCase(html, "document.forms[0].submit()")
					&& checkIfAuthSucceededTask.getStatus() == AsyncTask.Status.PENDING) {
				// Both substring tests ignore case. The PENDING check matters because a second
				// execute on the same AsyncTask throws IllegalStateException.
				checkIfAuthSucceededTask.execute();
			}
		}
	}
}
