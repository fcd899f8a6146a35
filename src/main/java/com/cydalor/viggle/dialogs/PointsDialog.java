/*
 * Shows a frameless points notification built from a PointsNotificationPayload: a header, a points
 * line, an optional bold line, a message and one button. setPayload must be called before the view
 * is created, since onCreateView reads the payload directly. setListener is optional and is told
 * when the dialog dismisses. The texts and the button's target come from the payload's fields and
 * its action code, with fixed texts when fields are blank.
 */
package com.cydalor.viggle.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.BasicWebview;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.model.PointsNotificationPayload;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.BootstrapUtil;

import org.apache.commons.lang3.StringUtils;

public class PointsDialog extends DialogFragment {
	public static String TAG = "PointsDialog";
    PointsNotificationPayload payload;
    User user;
    /**
     * Its dismiss() is called from onDismiss whenever this dialog closes.
     */
    DialogInterface listener;
    
    public static PointsDialog newInstance() {
    	PointsDialog frag = new PointsDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public void setUser(User user) {
    	this.user = user;
    }
    
    public void setPayload(PointsNotificationPayload payload) {
    	this.payload = payload;
    }
    
    public void setListener(DialogInterface listener) {
    	this.listener = listener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_points2, null);
        
        TextView pointsTxtView = (TextView)dialogView.findViewById(R.id.dialog_points_text);
        pointsTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        
        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        
        TextView boldTxtView = (TextView)dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        
        TextView regTxtView = (TextView)dialogView.findViewById(R.id.dialog_regular_text);
        Button button = (Button)dialogView.findViewById(R.id.main_button);
        String boldTxt = "";
        // Used only for action codes S and D2; any other action keeps the button text from the
        // layout.
        String buttonText = "See how Viggle works";
        
        String headerTxt;
        // Header: the payload's modal title if not blank, else a fixed title.
        if (StringUtils.isNotBlank(payload.getModalTitle()))
        	headerTxt = payload.getModalTitle();
        else
        	headerTxt = "Points Update";
        
        String pointsTxt;
        // Points line: received "50" gives "+ 50", and a blank value gives an empty line.
        if (StringUtils.isNotBlank(payload.getPointsReceived()))
        	pointsTxt = "+ " + payload.getPointsReceived();
        else
        	pointsTxt = "";
        	
        // Bold line: with a subtitle, action U wraps it in a sentence and G shows it as is;
        // without one, S and B get fixed labels. Any other action hides the line, although its
        // text is still set. Matching ignores case, so subtitle "News" with action "u" gives "You
        // watched News.".
        if (StringUtils.isNotBlank(payload.getSubTitleText())) {
        	boldTxt = payload.getSubTitleText();
        	if (StringUtils.equalsIgnoreCase(payload.getAction(), "U")) {
        		boldTxt = String.format("You watched %s.", payload.getSubTitleText());
        	} else if (StringUtils.equalsIgnoreCase(payload.getAction(), "G")) {
        		boldTxt = payload.getSubTitleText();
        	} else
        		boldTxtView.setVisibility(View.GONE);
        	
        } else {
        	if (StringUtils.equalsIgnoreCase(payload.getAction(), "S")) {
        		boldTxt = "Welcome Bonus";
        	} else if (StringUtils.equalsIgnoreCase(payload.getAction(), "B")) {
        		boldTxt = "Partner Bonus";
        	} else
        		boldTxtView.setVisibility(View.GONE);
        	
        }
        
        String regTxt;
        // Message: the payload message first, then the aps alert text when aps is present, then a
        // fixed text per action; G ends with an empty message.
        if (StringUtils.isNotBlank(payload.getMessage()))
        	regTxt = payload.getMessage();
        else if (payload.getAps() != null && StringUtils.isNotBlank(payload.getAps().getAlert()))
        	regTxt = payload.getAps().getAlert();
        else {
        	if (StringUtils.equalsIgnoreCase(payload.getAction(), "S")) {
        		regTxt = "Here's a bonus to jump-start your ride with Viggle.";
        	} else if (StringUtils.equalsIgnoreCase(payload.getAction(), "B")) {
        		regTxt = "Thanks for checking this out!";
        	} else if (StringUtils.equalsIgnoreCase(payload.getAction(), "U")) {
        		regTxt = "These points have been added to your account.";
        	} else if (StringUtils.equalsIgnoreCase(payload.getAction(), "G")) {
        		regTxt = "";
        	} else {
        		regTxt = "Congratulations! You've earned some bonus points.";
        	}
        }

        headerTitle.setText(headerTxt);
        pointsTxtView.setText(pointsTxt);
        boldTxtView.setText(boldTxt);
        regTxtView.setText(regTxt);
        
        // S and D2 make the button open a page in BasicWebview and then close the dialog; any
        // other action makes it just close.
        if (StringUtils.equalsIgnoreCase(payload.getAction(), "S")) {
        	button.setText(buttonText);
        	button.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(ViggleApp.getAppContext(), BasicWebview.class);
    		    	// The tutorial address comes from BootstrapUtil, and the page title from the
    		    	// settings tutorial string.
    		    	intent.putExtra(BasicWebview.EXTRA_KEY_URL, BootstrapUtil.getViggleTutorialUrl());
    		    	intent.putExtra(BasicWebview.EXTRA_KEY_PAGE_TITLE, getString(R.string.settings_row_tutorial_txt));
    		    	startActivity(intent);
    		    	dismiss();            
    			}
    		});
        } else if (StringUtils.equalsIgnoreCase(payload.getAction(), "D2")) {
        	button.setText(buttonText);
        	button.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(ViggleApp.getAppContext(), BasicWebview.class);
    				intent.putExtra(BasicWebview.EXTRA_KEY_URL, "http://www.facebook.com/directv");
    				intent.putExtra(BasicWebview.EXTRA_KEY_PAGE_TITLE, "DIRECTV");
    		    	startActivity(intent);
    		    	dismiss();      
    			}
    		});
        } else {
        	button.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				dismiss();
    			}
    		});
        }
        return dialogView;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    	
    	if (listener != null)
    		listener.dismiss();
    }
}
