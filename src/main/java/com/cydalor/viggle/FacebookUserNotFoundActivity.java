/*
 * Shows a message built from the "email" intent extra, with two buttons handled by one onClick
 * switch on the view id. The link button opens LoginActivity, flagged as coming from the Facebook
 * link button. The create button opens SignupActivity, flagged as a Facebook registration. This
 * activity does not finish itself, so pressing back from either screen returns here.
 */
package com.cydalor.viggle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.util.ViggleBaseActivity;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import android.graphics.Typeface;

public class FacebookUserNotFoundActivity extends ViggleBaseActivity implements View.OnClickListener {
	
	public static String TAG = "FacebookUserNotFoundActivity";
	
    TextView msgTv;
    Button linkAccountButton;
    SelectableFontTextView createAccountButton;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.facebook_user_not_found_activity);

	this.msgTv = (TextView)this.findViewById(R.id.msg_tv);
		
	this.linkAccountButton = (Button) this.findViewById(R.id.link_account_button);
	this.linkAccountButton.setOnClickListener(this);
	this.linkAccountButton.setTypeface(Typeface.DEFAULT_BOLD);
	
	this.createAccountButton = (SelectableFontTextView) this.findViewById(R.id.create_account_button);
	this.createAccountButton.setOnClickListener(this);
	this.createAccountButton.setTypeface(Typeface.DEFAULT_BOLD);
	
	// If the extra is absent, null is passed into String.format for the message.
	String fbEmail = this.getIntent().getStringExtra("email");
	ViggleLog.d(TAG, "passed in email address is: " + fbEmail);
	
	String txt = String.format(this.getString(R.string.fb_user_not_found_msg), fbEmail);
	msgTv.setText(txt);
	    
    }

    //handle clicking of the 'linkAccount' or 'Create New Account' button
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		// Clicks from any other view fall through to default and do nothing.
		switch (v.getId()) {
			
	        case R.id.link_account_button:
	        	intent = new Intent(this, LoginActivity.class);
	        	intent.putExtra(LoginActivity.EXTRA_IS_FROM_FB_LINK_BUTTON_KEY, true);
			    startActivity(intent);
			    break;
			    
			case R.id.create_account_button:
			    intent = new Intent(getApplicationContext(), SignupActivity.class);
		        intent.putExtra(SignupActivity.FB_IS_FB_REGISTRATION, true);
			    startActivity(intent);
				break;
	
			default:
			    break;
			}
	}

}
