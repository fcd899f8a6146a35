/*
 * Shows a web page inside the app, with JavaScript and DOM storage turned on, and keeps link taps
 * inside the same WebView. If the intent flag "facebookLike" is set, it first signs out of
 * Facebook and starts a web-only Facebook login. It builds the page only after onSuccess arrives
 * through onActivityResult, and it closes on cancel or error. Otherwise onCreate calls initUI at
 * once with the "url" extra. Special links close the screen, phone links open the dialer, and mail
 * links open a send intent.
 */
package com.cydalor.viggle.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.R;

import java.util.Arrays;

public class WebActivity extends ViggleBaseActivity {

	private static final String LOG_TAG = "WebActivity";

	WebView webview;
	/**
	 * Page that initUI loads; onSuccess overwrites it after a Facebook login, and initUI loads it
	 * only when it is non-empty.
	 */
	String _url = "";
	String title = "";

	/**
	 * Created only in the Facebook branch of onCreate; onActivityResult passes login results to it
	 * so the registered callback fires.
	 */
	private CallbackManager mCallbackManager = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs before
		// super.onCreate and setContentView; the spinner toggles later depend on it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		boolean facebookLike = false;
		Intent intent = getIntent();
		if (intent != null) {
			_url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			facebookLike = intent.getBooleanExtra("facebookLike", false);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			// A missing or empty title falls back to the app name.
			if( title != null && title.length() > 0 )
				actionBar.setTitle(title);
			else
				actionBar.setTitle(getResources().getString(R.string.app_name));
		} else {
			ViggleLog.logError(LOG_TAG, "Action bar is not available for the web activity");
		}

		if( facebookLike ) {
			try{
				// Logging out first means the login below always starts from a signed-out state
				// instead of reusing a session.
				if(LoginManager.getInstance() != null)
					LoginManager.getInstance().logOut();
			}catch(Exception e){
				e.printStackTrace();
			}

			try {
				mCallbackManager = CallbackManager.Factory.create();
				LoginManager manager = LoginManager.getInstance();
				manager.setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
				// Unregistering before registering keeps this manager from holding the callback
				// twice.
				manager.unregisterCallback(mCallbackManager);
				manager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(final LoginResult loginResult) {
							ViggleLog.d(LOG_TAG, "onSuccess");
							_url = "https://m.facebook.com/GetPerk";
							// The layout is only set here or in the else branch, so until login
							// succeeds the activity shows no WebView.
							initUI();
						}

						@Override
						public void onCancel() {
							ViggleLog.w(LOG_TAG, "onCancel");
							finish();
						}

						@Override
						public void onError(final FacebookException e) {
							ViggleLog.e(LOG_TAG, "onError");
							finish();
						}
					});
				// The login result comes back through onActivityResult, which hands it to
				// mCallbackManager and so to the callback above; if setup throws, initUI never
				// runs.
				manager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			initUI();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		ViggleLog.d(LOG_TAG, "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
		try {
			super.onActivityResult(requestCode, resultCode, data);

			// Returns whether the callback manager recognised the request code; the result is only
			// logged.
			boolean activityResultSuccess = mCallbackManager.onActivityResult(requestCode, resultCode, data);
			ViggleLog.d(LOG_TAG, "mCallbackManager.onActivityResult: " + activityResultSuccess);
		} catch (Exception e) {
			/**
			 * mCallbackManager is null unless a Facebook login was started, in which case
			 * onActivityResult fails. The exception is swallowed to keep the application running.
			 */
		}
	}

	/**
	 * Must run on the UI thread after onCreate, because it replaces the content view and creates
	 * the WebView that onBackPressed checks.
	 */
	private void initUI() {
		setContentView(R.layout.webpage);
		// Create our Webview instance
		webview = (WebView) findViewById(R.id.webview);
		// Enable Javascript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(true);
		// Allow only compatible mixed content on Lollipop and above
		if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
			// Compatibility mode lets the WebView decide which insecure resources may load on
			// secure pages, instead of blocking all of them.
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setDomStorageEnabled(true);
		// Set Progress Loader Visibility and Status
		setProgressBarIndeterminateVisibility(true);

		webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

					// These exact strings act as signals from the page to close this screen;
					// startsWith is not used, so "fbconnect:x" would be loaded like a normal URL.
					if (url.equals("fbconnect:") || url.equals("perksignup:") || url.equals("perklogin:")) {

						finish();

						return true;
					}

					if (url.startsWith("tel:")) {
						// ACTION_DIAL only opens the dialer with the number filled in; it does not
						// place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return true;
					}
					if (url.startsWith("mailto:")) {
						String sQuery[] = url.split("mailto:");
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { sQuery[1] });
						startActivity(sendIntent);

						return true;
					}

					// Set Progress Loader Visibility and Status
					setProgressBarIndeterminateVisibility(true);
					// Load the URL that was clicked
					view.loadUrl(url);
					// We have handled this event
					return true;
				}

				@Override
				public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Set Progress Loader Visibility and Status
					setProgressBarIndeterminateVisibility(true);
				}

				@Override
				public void onPageFinished(final WebView view, final String url) {
					// Set Progress Loader Visibility and Status
					setProgressBarIndeterminateVisibility(false);
					// The spinner shown in onPageStarted and shouldOverrideUrlLoading is hidden
					// here once loading ends.
					setProgressBarVisibility(false);
				}
			});

		setProgressBarIndeterminateVisibility(true);

		if (_url.length() > 0)
			webview.loadUrl(_url);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow in the action bar closes the screen; it does not go back through WebView
		// history.
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	// When the BACK button is pressed, navigate back in the webview
	@Override
	public void onBackPressed() {
		// webview is still null while a Facebook login is pending, so back then finishes the
		// activity.
		if (webview != null && webview.canGoBack())
			webview.goBack();
		else
			finish();
	};
}
