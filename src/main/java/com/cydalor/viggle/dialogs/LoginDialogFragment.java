/*
 * Presents a login dialog that cannot be cancelled, with a password field and sign-in, sign-out
 * and Facebook buttons. It reports the user's choice to a LoginDialogCallback instead of logging
 * in itself. The host calls setCallback, then uses showLoading to grey out the bar and block
 * typing while it works. It can also use disableClickListener and enableClickListener to stop or
 * restore sign-in clicks. Facebook sign-in authenticates through FacebookUtility when needed, then
 * passes the token and expiry to the callback.
 */
package com.cydalor.viggle.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydalor.viggle.ForgotPwdActivity;
import com.cydalor.viggle.LoginDialogCallback;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.facebook.FacebookUtility;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;

public class LoginDialogFragment extends DialogFragment {
	
	private String TAG = "LoginDialogFragment";
	
    private EditText pwdEt;
    
    private View loadingSpinner;
    private View greyedOutArea;
    
    /**
     * Holds the password field's key listener while loading, so showLoading(false) can put it
     * back.
     */
    private KeyListener keyListener;
    
    private Button signInButton;
    private Button signOutButton;
    private ImageView facebookButton;
    
    /**
     * May be null, in which case sign-in and Facebook results are only logged.
     */
    private LoginDialogCallback callback;
    
    private FacebookUtility facebookUtil;
    
    public static LoginDialogFragment newInstance() {
    	LoginDialogFragment lDF = new LoginDialogFragment();
    	// Back presses and outside touches don't close it, so the host decides when it goes away.
    	lDF.setCancelable(false);
    	return lDF;
    }
    
    public void setCallback(LoginDialogCallback callback) {
    	this.callback = callback;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_login2, null);
        
        pwdEt = (EditText)dialogView.findViewById(R.id.pwd);
        pwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME done action sends the password; returning false lets the TextView
				// still run its own handling for the action.
				switch(actionId) {
					case EditorInfo.IME_ACTION_DONE:
						if (callback != null)
							callback.loginDialogUpdated(pwdEt.getText().toString());
				}
				return false;
			}
		});
        
        signInButton = (Button) dialogView.findViewById(R.id.sign_in_button);
        signOutButton = (Button) dialogView.findViewById(R.id.sign_out_button);
        facebookButton = (ImageView) dialogView.findViewById(R.id.facebook_button);
        
        loadingSpinner = (View) dialogView.findViewById(R.id.loading_spinner);
        greyedOutArea = (View) dialogView.findViewById(R.id.greyed_out_bar);
        // Must run after the buttons are looked up, since it sets their listeners directly.
        enableClickListener();
        
        facebookUtil = new FacebookUtility(ViggleApp.getAppContext());
        facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleFacebookButtonClick();
			}
		});
        
        return dialogView;
    }
    
    private View.OnClickListener signInClicked  = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ViggleLog.d("LoginManager", "Sign in button clicked!");
			// callback
			if(callback != null)
			{
				ViggleLog.d("LoginManager", "Calling back with loginDialogUpdated.");
				callback.loginDialogUpdated(pwdEt.getText().toString());
			}
			else
			{
				ViggleLog.d("LoginManager", "NO CALLBACK EXISTS INSIDE THE LOGIN DIALOG FRAGMENT!");
			}
		}
	};
	
	private View.OnClickListener signoutListener  = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			GeneralUtils.logOut(getActivity());
		}
	};

	/**
	 * Needs the view to exist, because the button fields are null before onCreateView.
	 */
	public void enableClickListener()
	{
		signInButton.setOnClickListener(signInClicked);
		
		signOutButton.setOnClickListener(signoutListener);
	}
	
	/**
	 * Removes only the sign-in listener; sign-out keeps working.
	 */
	public void disableClickListener()
	{
		signInButton.setOnClickListener(null);
	}
	
	public void clearPassword()
	{
		if(pwdEt != null)
			pwdEt.setText("");
	}
	
	/**
	 * Needs the view to exist. Calls should alternate true then false, because the key listener
	 * saved on true is restored on false. A false with no earlier true sets a null key listener,
	 * leaving the field not editable. The spinner goes INVISIBLE and keeps its space, while the
	 * grey area goes GONE.
	 */
	public void showLoading(boolean isLoading)
	{
		greyedOutArea.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		loadingSpinner.setVisibility(isLoading? View.VISIBLE : View.INVISIBLE);
		
		if(isLoading)
		{
			keyListener = pwdEt.getKeyListener();
			pwdEt.setKeyListener(null);
		}
		else
		{
			pwdEt.setKeyListener(keyListener);
			keyListener = null;
		}
	}
	
	private View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity().getApplicationContext(), 
	                  ForgotPwdActivity.class));
		}
	};
	
	/**
     * Handles the Facebook Sign-In button
     */
    private void handleFacebookButtonClick() {
    	// With an existing Facebook session it reports straight away. Otherwise it reports only on
    	// success; on failure it shows a toast and leaves the dialog as it is.
    	if( !facebookUtil.isAuthenticatedWithFacebook() ) {
    		facebookUtil.logIn(getActivity(), new FacebookUtility.FacebookListener() {
				@Override
				public void onSuccess() {
					boolean isAuth = facebookUtil.isAuthenticatedWithFacebook();
					ViggleLog.d(TAG, "FB onSuccess() ... isAuth = " + isAuth);
					loginWithFacebook();
				}
				@Override
				public void onFailure(String errorMessage) {
					boolean isAuth = facebookUtil.isAuthenticatedWithFacebook();
					ViggleLog.d(TAG, "FB onFailure() ... isAuth = " + isAuth);
					Toast.makeText(ViggleApp.getAppContext(), "Unable to authenticate user with Facebook", Toast.LENGTH_LONG).show();
				}
			});
    	} else {
    		loginWithFacebook();
    	}
    }
    
    private void loginWithFacebook() {
    	// callback
		if(callback != null)
		{
			ViggleLog.d("LoginManager", "Calling back with loginDialogUpdated.");
			// Sends the token and expiry as FacebookUtility holds them after authentication.
			callback.loginDialogUpdatedFacebook(facebookUtil.getAccessToken(), facebookUtil.getAccessExpires());
		}
		else
		{
			ViggleLog.d("LoginManager", "NO CALLBACK EXISTS INSIDE THE LOGIN DIALOG FRAGMENT!");
		}
    }

}
