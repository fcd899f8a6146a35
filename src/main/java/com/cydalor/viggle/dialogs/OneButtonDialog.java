/*
 * Shows a frameless message dialog with an optional bold title, a message and a single button,
 * with the cancel button hidden. newInstance stores the texts in the fragment arguments and the
 * two listeners in fields. onCreateView reads the texts back. The button dismisses the dialog and
 * then calls the optional click listener, and onDismiss passes every dismissal on to the optional
 * dismiss listener.
 */
package com.cydalor.viggle.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;

import org.apache.commons.lang3.StringUtils;

public class OneButtonDialog extends DialogFragment {
	public static String TAG = "OneButtonDialog";
	/**
	 * Its dismiss() is called from onDismiss after the dialog closes for any reason.
	 */
	private DialogInterface dismissListener;
	private View.OnClickListener onClickListener;
	
	/**
	 * The framework needs this public no-argument constructor to recreate the fragment; a
	 * recreated instance has its arguments but both listener fields are null.
	 */
	public OneButtonDialog() {
	}
	
	/**
	 * @param onClickListener can be null. This is the click listener for the button.
	 * @param dismissListener can be null. This is a listener for when the dialog dismisses.
	 */
	private OneButtonDialog(View.OnClickListener onClickListener, 
							DialogInterface dismissListener) {
		this.onClickListener = onClickListener;
		this.dismissListener = dismissListener;
	}
	
    public static OneButtonDialog newInstance(String dialogTitle, String title, String msg, String buttonText) {
    	return newInstance(dialogTitle, title, msg, buttonText, null, null);
    }
    
    /**
	 * @param onClickListener can be null. This is the click listener for the button.
	 * @param dismissListener can be null. This is a listener for when the dialog dismisses.
	 */
    public static OneButtonDialog newInstance(String dialogTitle, 
    							   			  String title, 
    							   			  String msg, 
    							   			  String buttonText,
    							   			  View.OnClickListener onClickListener,
    							   			  DialogInterface dismissListener) {
    	// Texts go into the arguments, which survive recreation, while the listeners are only
    	// fields on this instance.
    	OneButtonDialog frag = new OneButtonDialog(onClickListener, dismissListener);
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("buttonText", buttonText);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);
        
        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        
        TextView boldTxtView = (TextView)dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        
        TextView regTxtView = (TextView)dialogView.findViewById(R.id.dialog_regular_text);
        
        // A blank or null title hides the bold line instead of leaving an empty gap.
        if (StringUtils.isBlank(getArguments().getString("title"))) {
        	boldTxtView.setVisibility(View.GONE);
        } else {
            boldTxtView.setText(getArguments().getString("title"));
        }
        
        headerTitle.setText(getArguments().getString("dialogTitle"));
        
        regTxtView.setText(getArguments().getString("msg"));
        Button btn = (Button) dialogView.findViewById(R.id.main_button);
        
        // A blank button text keeps the label set by the layout.
        if (StringUtils.isNotBlank(getArguments().getString("buttonText")))
        	btn.setText(getArguments().getString("buttonText"));
                
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss is requested before the caller's listener runs, and that listener
				// receives this button as its view.
				dismiss();
				
				if (onClickListener != null) {
					onClickListener.onClick(btn);
				}
			}
		});
        
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        // Hiding cancel leaves the main button as the only button shown.
        cancel.setVisibility(View.GONE);
        
        return dialogView;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	super.onDismiss(dialog);
    	
    	if (dismissListener != null)
    		dismissListener.dismiss();
    }
}
