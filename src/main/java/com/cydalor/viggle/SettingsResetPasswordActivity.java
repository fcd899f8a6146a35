package com.cydalor.viggle;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.util.Linkify;
import android.widget.TextView;

import com.cydalor.viggle.listeners.ResetPasswordListener;
import com.cydalor.viggle.util.CustomURLSpan;
import com.cydalor.viggle.util.UserManager;

import java.util.regex.Pattern;

/**
 * Sends the reset-password request as soon as the screen is created and explains where the email
 * went.
 */
public class SettingsResetPasswordActivity extends FragmentActivity {
	
	private final String TAG = SettingsResetPasswordActivity.class.getSimpleName();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_screen);
       
        // Only sent on first creation, so recreating the activity does not send the request again.
        if (savedInstanceState == null) {
            ResetPasswordListener.sendResetPasswordRequest();
        }
        
        // set content
        String customerServiceEmail = getString(R.string.cust_service_email);
        // The format string takes the user's email first and the customer service email second.
        String content = String.format(getString(R.string.reset_password_content), UserManager.getUserEmail(), customerServiceEmail); 
        TextView contentView = (TextView)findViewById(R.id.reset_password_text);
        contentView.setText(content);
        // Linkify and strip underlines
        Linkify.addLinks(contentView, Pattern.compile(customerServiceEmail), "mailto:");
        // Must run after Linkify so that the link spans it removes underlines from already exist.
        CustomURLSpan.stripUnderlines(contentView);
    }
    
}
