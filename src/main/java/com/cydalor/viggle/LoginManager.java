/*
 * Signs the user in against the API, either with a password typed into a shared login dialog, with
 * a Facebook access token, or straight from a login screen that has no dialog. In the dialog path,
 * showLoginDialog checks the password locally and then hands off to the private login or
 * loginFacebook, which schedule an ApiRequest. LoginCallbackManager adapts the caller's
 * LoginListener into a LoginScreenListener, so one LoginApiRequestListener can handle responses
 * for both paths. The dialog fragment, the toast and the loginDialogUp flag are static and shared
 * by every caller of the singleton.
 */
package com.cydalor.viggle;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.dialogs.LoginDialogFragment;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.Login;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseError.ResponseErrorType;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.ApiRequestGenerator;
import com.cydalor.viggle.util.ErrorDialogUtil;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleLog;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LoginManager {

	private static final String TAG = "LoginManager";
	private static final int MINIMUM_PASSWORD_LENGTH = 6;

	/**
	 * Kept and reused so a new message replaces the text of the one on screen instead of stacking
	 * a second toast.
	 */
	private static Toast toast;

	private static LoginDialogFragment loginFragment;

	/**
	 * Set to true once show succeeds, and set back to false only in onDataAvailable when a login
	 * response arrives.
	 */
	private static boolean loginDialogUp = false;

	public static boolean isLoginDialogUp() {
		return loginDialogUp;
	}

	private LoginManager() {
	}

	/**
	 * Marks the user as signed out before showing the dialog. If show throws
	 * IllegalStateException, the exception is dropped and loginDialogUp keeps its old value.
	 */
	public synchronized void showLoginDialog(final LoginListener listener) {
		ViggleLog.d(TAG, "LoginManager.showLoginDialog() 0.0");
		// The fragment is static and built only once; its callback is set again on every call so
		// it always uses the latest listener.
		if (loginFragment == null) {
			ViggleLog.d(TAG, "LoginManager.showLoginDialog() 1.0");
			loginFragment = LoginDialogFragment.newInstance();
		}
		loginFragment
				.setCallback(new LoginDialogCallback() {

					public void loginDialogUpdated(String password) {
						ViggleLog.d(TAG,
								"LoginManager.showLoginDialog() 2.0");
						// The blank check runs before the length check, so a password of six
						// spaces gets the blank message and is never sent.
						if (StringUtils.isBlank(password)) {
							ViggleLog.d(TAG,
									"LoginManager.showLoginDialog() 2.1");
							toast("Password cannot be blank.");
						} else if (password.length() < MINIMUM_PASSWORD_LENGTH) {
							ViggleLog.d(TAG,
									"LoginManager.showLoginDialog() 2.2");
							toast("Password must be at least "
									+ MINIMUM_PASSWORD_LENGTH
									+ " characters long.");
						} else {
							ViggleLog.d(TAG,
									"LoginManager.showLoginDialog() 2.3");
							login(loginFragment, password, listener);
						}
					}

					public void loginDialogUpdatedFacebook(
							String fbAccessToken, Long fbExpiration) {
						loginFacebook(loginFragment, fbAccessToken,
								fbExpiration, listener);
					}
				});

		// When the dialog is already visible, a repeat call only swaps the callback and does not
		// show the dialog a second time.
		if (!loginFragment.isVisible()) {
			PreferencesController.BooleanPreferences.IS_USER_SIGNED_IN.setValue(ViggleApp.getAppContext(), false);
			try {
				loginFragment.show(
						listener.getFragmentActivity()
								.getSupportFragmentManager(),
						"why not zoidberg? (V)(;,,;)(V)");
				loginDialogUp = true;
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * The spinner is turned on after the request is scheduled and turned off by
	 * LoginCallbackManager when the result arrives, whether it succeeded or failed.
	 */
	private synchronized void login(LoginDialogFragment loginFragment,
			String password, LoginManager.LoginListener loginListener) {
		ApiRequest request = generateLoginApiRequest(password);

		ApiDownloadManager.scheduleApiRequest(request,
				new LoginApiRequestListener(loginFragment,
						new LoginCallbackManager(loginListener)));
		loginFragment.showLoading(true);
	}

	private synchronized void loginFacebook(LoginDialogFragment loginFragment,
			String accessToken, Long expiration, LoginListener loginListener) {
		ApiRequest request = generateFacebookLoginApiRequest(accessToken,
				expiration);

		ApiDownloadManager.scheduleApiRequest(request,
				new LoginApiRequestListener(loginFragment,
						new LoginCallbackManager(loginListener)));
		loginFragment.showLoading(true);
	}

	/**
	 * Login-screen path: a null fragment makes onDataAvailable skip clearing and dismissing the
	 * dialog, and errors go straight to the caller's loginUnavailable without any toast. No
	 * minimum-length check is made here.
	 */
	public synchronized void login(String password,
			LoginManager.LoginScreenListener loginListener) {
		ApiRequest request = generateLoginApiRequest(password);
		ApiDownloadManager.scheduleApiRequest(request,
				new LoginApiRequestListener(null, loginListener));
	}

	public synchronized void loginFacebook(String accessToken,
			Long expiration, LoginManager.LoginScreenListener loginListener) {
		ApiRequest request = generateFacebookLoginApiRequest(accessToken,
				expiration);
		ApiDownloadManager.scheduleApiRequest(request,
				new LoginApiRequestListener(null, loginListener));
	}

	private ApiRequest generateLoginApiRequest(String password) {
		// The stored C2DM registration id is sent along with the email from UserManager and the
		// password.
		String c2dmToken = PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.getValue(ViggleApp.getAppContext());
		return ApiRequestGenerator.generateLoginApiRequest(
				UserManager.getUserEmail(), password, c2dmToken);
	}

	private ApiRequest generateFacebookLoginApiRequest(String accessToken,
			Long expiration) {
		String c2dmToken = PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.getValue(ViggleApp.getAppContext());
		return ApiRequestGenerator.generateFacebookLoginApiRequest(
				accessToken, expiration, c2dmToken);
	}

	/**
	 * The instance is created the first time LoginManagerHolder is initialized, which the JVM does
	 * once, on the first call here.
	 */
	public static LoginManager getInstance() {
		return LoginManagerHolder.instance;
	}

	private static class LoginManagerHolder {
		public static final LoginManager instance = new LoginManager();
	}

	private static void toast(String message) {
		if (toast == null) {
			toast = Toast.makeText(ViggleApp.getAppContext(), message,
					Toast.LENGTH_LONG);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	public interface LoginListener {
		void loginAvailable();

		FragmentActivity getFragmentActivity();
	}

	public interface LoginScreenListener {
		FragmentActivity getFragmentActivity();

		void loginAvailable();

		void loginUnavailable(ResponseErrorType errorType,
				List<ResponseError> responseErrors);
	}

	private class LoginApiRequestListener implements ApiRequestListener {
		private LoginScreenListener loginListener;
		private LoginDialogFragment loginFragment;

		public LoginApiRequestListener(LoginDialogFragment loginFragment,
				LoginScreenListener loginListener) {
			this.loginFragment = loginFragment;
			this.loginListener = loginListener;
		}

		@Override
		public void onDataAvailable(ResponseWrapper wrapper) {
			// On success the flag is cleared and the fragment is cleared and dismissed when shown.
			// Then the signed-in flag is set, user data is cleared and the share token is stored,
			// all before the listener is notified, so the listener sees the new state.
			loginDialogUp = false;
			if (loginFragment != null && loginFragment.isVisible()) {
				loginFragment.clearPassword();
				try {
					loginFragment.dismiss();
				} catch (IllegalStateException e) {
				}
			}
			PreferencesController.BooleanPreferences.IS_USER_SIGNED_IN.setValue(ViggleApp.getAppContext(), true);
			// clear user data, if any
			UserManager.clearUserData();

			// The response data is assumed to be a Login; any other type fails this cast.
			Login login = (Login) wrapper.getData();
			// A blank share token leaves any previously stored token in place.
			if (StringUtils.isNotBlank(login.getShareToken())) {
				PreferencesController.StringPreferences.FACEBOOK_SHARE_TOKEN.setValue(ViggleApp.getAppContext(),
						login.getShareToken());
			}

			loginListener.loginAvailable();

		}

		@Override
		public void onApiRequestError(List<ResponseError> errors) {
			// A null or empty list is reported as UNKNOWN_ERROR, and the same list, possibly null,
			// is passed on.
			if (errors != null && errors.size() > 0) {
				ResponseErrorType errorType = ErrorDialogUtil
						.getHighestLevelError(errors).getErrorType();
				loginListener.loginUnavailable(errorType, errors);
			} else {
				loginListener.loginUnavailable(
						ResponseErrorType.UNKNOWN_ERROR, errors);
			}
		}

		@Override
		public boolean isListeningForRequest(String requestId) {
			// Returns false for every request id.
			return false;
		}
	}

	/**
	 * Reads the static loginFragment rather than the fragment given to LoginApiRequestListener;
	 * both are the same object in the dialog path.
	 */
	private class LoginCallbackManager implements LoginScreenListener {

		private LoginListener listener;

		public LoginCallbackManager(LoginListener listener) {
			this.listener = listener;
		}

		@Override
		public void loginAvailable() {
			if (loginFragment != null)
				loginFragment.showLoading(false);
			listener.loginAvailable();

		}

		@Override
		public void loginUnavailable(ResponseErrorType errorType,
				List<ResponseError> responseErrors) {
			if (loginFragment != null)
				loginFragment.showLoading(false);

			// LOGIN_REQUIRED means a wrong password and SERVER_ERROR gets its own message. Every
			// other type, UNKNOWN_ERROR included, is shown as a connection error.
			switch (errorType) {
			case LOGIN_REQUIRED:
				toast("Password is incorrect. Please re-enter your password.");
				break;
			case SERVER_ERROR:
				toast("Server error. Please try again later.");
				break;
			default:
				toast("Connection error! Please try again later.");
			}

		}

		@Override
		public FragmentActivity getFragmentActivity() {
			return listener.getFragmentActivity();
		}
	}

}
