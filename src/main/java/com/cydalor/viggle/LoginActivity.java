/*
 * Signs a user in with email and password. A login-button click, or the keyboard Done action on
 * the password field, runs validateFormFields. When that reports no errors, sendRequest stores the
 * email in UserManager and hands the password and loginListener to LoginManager. On success the
 * listener opens the main tabs, but when the activity was started with
 * EXTRA_IS_FROM_FB_LINK_BUTTON_KEY set it first posts the Facebook token to the link URL. onCreate
 * forces Constants.BASE_API_URL to the production URL, and onDestroy saves whether the URL in
 * force at that point is the dev one.
 */
package com.cydalor.viggle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydalor.viggle.analytics.GoogleAnalyticsFragmentActivity;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.dialogs.GenericProgressDialog;
import com.cydalor.viggle.facebook.FacebookUtility;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import android.graphics.Typeface;

/**
 * The login screen. It shows the login form and provides a way for users to
 * go to the forgot password flow.
 */
public class LoginActivity extends GoogleAnalyticsFragmentActivity implements View.OnClickListener,
    TextView.OnEditorActionListener {

  /**
   * Debugging tag for this class.
   */
  public static String TAG = "LoginActivity";

  /**
   * Used for an extra to indicate whether this activity should be the link
   * button (which will add an fb user as a new account to an existing viggle
   * account) or whether it should be the normal login button.
   */
  public static String EXTRA_IS_FROM_FB_LINK_BUTTON_KEY = "EXTRA_IS_FROM_FB_LINK_BUTTON_KEY";

  private Button loginButton;
  private TextView titleTv;
  private TextView forgotLinkTv;
  private TextView errorMsgTv;
  private EditText email;
  private EditText pwd;
  /**
   * One dialog fragment instance is reused for each attempt; it is shown around sendRequest and
   * dismissed by the login listener.
   */
  private GenericProgressDialog progressDialog = GenericProgressDialog.newInstance();

  /**
   * Read once in onCreate from the intent extra; defaults to false.
   */
  private Boolean isFromFbLinkButton = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.login_screen);
    loginButton = (Button) findViewById(R.id.login_button);
    loginButton.setOnClickListener(this);
    loginButton.setTypeface(Typeface.DEFAULT_BOLD);
    titleTv = (TextView) findViewById(R.id.title_tv);
    forgotLinkTv = (TextView) findViewById(R.id.forgot_link_tv);
    forgotLinkTv.setOnClickListener(this);
    errorMsgTv = (TextView) findViewById(R.id.error_msg_tv);
    email = (EditText) findViewById(R.id.email_addr);
    // Prefills the last saved email; when one exists, focus jumps to the password field.
    email.setText(UserManager.getUserEmail());
    pwd = (EditText) findViewById(R.id.pwd);
    pwd.setOnEditorActionListener(this);
    if (StringUtils.isNotBlank(UserManager.getUserEmail())) {
      pwd.requestFocus();
    }
    Intent intent = this.getIntent();
    isFromFbLinkButton = intent.getBooleanExtra(EXTRA_IS_FROM_FB_LINK_BUTTON_KEY, false);
    ViggleLog.d(TAG, "isFromFbLinkButton = " + isFromFbLinkButton);
    // Sets an app-wide value, so any base URL chosen earlier is replaced whenever this screen
    // opens.
    Constants.BASE_API_URL = Constants.VIGGLE_API_URL;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Set the value of the shared preference for whether the dev environment is used or not.
    SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    // "IS_DEV" is true only when the base URL, compared ignoring case, equals the dev URL at the
    // moment the activity is destroyed.
    prefs.edit().putBoolean("IS_DEV", Constants.BASE_API_URL.equalsIgnoreCase(Constants.VIGGLE_DEV_API_URL))
        .commit();
  }

  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.login_button:
      // validateFormFields returns true when something is wrong, so the request goes out only on
      // false.
      boolean hasErrors = validateFormFields();
      if (!hasErrors) {
        sendRequest();
        progressDialog.show(this.getSupportFragmentManager(), "progress_dialog");
      }
      break;
    case R.id.forgot_link_tv:
      startActivity(new Intent(getApplicationContext(), ForgotPwdActivity.class));
      break;
    }
  }

  private boolean validateFormFields() {
    // Starts as failed and only the final branch clears it; checks run in order and only the first
    // failure is shown.
    boolean hasErrors = true;
    String emailAddrVal = "";
    if (email.getText() != null && email.getText().toString() != null) {
      emailAddrVal = email.getText().toString();
    }

    String pwdVal = "";
    if (pwd.getText() != null && pwd.getText().toString() != null) {
      pwdVal = pwd.getText().toString();
    }

    // An empty field fails here, so an empty form reports the email message, not the password one.
    if (!Patterns.EMAIL_ADDRESS.matcher(emailAddrVal).matches()) {
      errorMsgTv.setText(R.string.signup_screen_form_validation_email);
      errorMsgTv.setVisibility(View.VISIBLE);
    }
    else if (pwdVal.length() < 6 || pwdVal.length() > 200) {
      errorMsgTv.setText(R.string.signup_screen_form_validation_pwd_badlength);
      errorMsgTv.setVisibility(View.VISIBLE);
    }
    else {
      errorMsgTv.setText("");
      errorMsgTv.setVisibility(View.GONE);
      hasErrors = false;
    }

    return hasErrors;
  }

  /**
   * A listener for a login request.
   */
  private LoginManager.LoginScreenListener loginListener = new LoginManager.LoginScreenListener() {

    public void loginAvailable() {
      progressDialog.dismiss();
      ViggleLog.d(TAG, "loginListener .... isFromFbLinkButton = " + isFromFbLinkButton);
      if (isFromFbLinkButton) {
        // we are linking Facebook to Viggle Account
        FacebookUtility facebookUtil = new FacebookUtility(getApplicationContext());
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getFacebookUserLinkURL());
        apiRequest.getParams().put("access_token", facebookUtil.getAccessToken());
        apiRequest.getParams().put("expiration", Long.toString(facebookUtil.getAccessExpires()));

        ApiRequestListener listener = new ApiRequestListener() {
          public void onDataAvailable(ResponseWrapper responseData) {
            ViggleLog.d(TAG, "onDataAvailable() LINK");
            goToMainScreen();
          }

          // A failed link keeps the user on this screen even though the login itself succeeded,
          // and shows the no-internet text whatever the error list holds.
          public void onApiRequestError(List<ResponseError> errors) {
            ViggleLog.d(TAG, "onApiRequestError() LINK");
            errorMsgTv.setText(R.string.signin_screen_no_internet);
            errorMsgTv.setVisibility(View.VISIBLE);
          }

          public boolean isListeningForRequest(String requestId) {
            return false;
          }
        };

        ApiDownloadManager.scheduleApiRequest(apiRequest, listener);

      }
      else {
        // just regular Viggle Login
        goToMainScreen();
      }

    }

    public void loginUnavailable(ResponseError.ResponseErrorType errorType, List<ResponseError> errors) {
      // Show some kind of message on the Login screen to prompt the user
      // to fix their login credentials and try again
      final int messageId;
      // LOGIN_REQUIRED is reported as bad credentials; every other type is reported as a
      // connection problem.
      if (errorType == ResponseError.ResponseErrorType.LOGIN_REQUIRED) {
        messageId = R.string.signin_screen_invalid_email_password;
      }
      else {
        messageId = R.string.signin_screen_no_internet;
      }
      // The double-brace block builds an anonymous HashMap subclass holding the text of the shown
      // message for the analytics event.
      logEvent("Sign in-Registration", "SigninMain.Page", "ScreenView", new HashMap<String, String>() {
        {
          put("Message", LoginActivity.this.getResources().getString(messageId));
        }
      });
      errorMsgTv.setText(messageId);
      errorMsgTv.setVisibility(View.VISIBLE);
      // Guards against dismissing when the fragment has no dialog, such as when it was never
      // shown.
      if (progressDialog != null && progressDialog.getDialog() != null) {
        progressDialog.getDialog().dismiss();
      }
    }

    public FragmentActivity getFragmentActivity() {
      return LoginActivity.this;
    }

  };

  /**
   * Send a request to login with the contents filled into the EditTexts.
   */
  public void sendRequest() {
    // Reads the fields by id again rather than through email and pwd; a missing view leaves its
    // value null.
    EditText emailAddrTv = (EditText) findViewById(R.id.email_addr);
    EditText pwdTv = (EditText) findViewById(R.id.pwd);

    String emailAddr = null;
    String pwd = null;
    if (emailAddrTv != null) {
      emailAddr = emailAddrTv.getText().toString();
    }
    if (pwdTv != null) {
      pwd = pwdTv.getText().toString();
    }
    // login receives only the password, so the email is stored in UserManager before the call.
    UserManager.setUserEmail(emailAddr);
    LoginManager.getInstance().login(pwd, loginListener);

  }

  private void goToMainScreen() {
    Intent intent = new Intent(this.getApplicationContext(), MainTabsFragmentActivity.class);
    // CLEAR_TOP plus finish() keeps this screen off the back stack; openTab selects the check-in
    // tab.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("openTab", MainTabsFragmentActivity.CHECK_IN_TAB_TXT);
    startActivity(intent);
    this.finish();
  }

  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    // Only Done on the password field is handled, and it returns true even when validation fails,
    // so the keyboard action is consumed.
    if (v.getId() == R.id.pwd && actionId == EditorInfo.IME_ACTION_DONE) {
      boolean hasErrors = validateFormFields();
      if (!hasErrors) {
        progressDialog.show(this.getSupportFragmentManager(), "progress_dialog");
        sendRequest();
      }
      handled = true;
    }
    return handled;
  }

}
