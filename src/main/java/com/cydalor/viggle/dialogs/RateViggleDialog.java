/*
 * Shows a frameless dialog asking the user to rate the app, with a rate button and a done button
 * that just closes it. The rate button first tries the store app through a market: link. If
 * nothing handles that link, it opens the store's web page instead, and either way the dialog then
 * closes.
 */
package com.cydalor.viggle.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

public class RateViggleDialog extends DialogFragment {
	public static String TAG = "RateViggleDialog";
	
    public static RateViggleDialog newInstance() {
    	RateViggleDialog frag = new RateViggleDialog();
        Bundle args = new Bundle();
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
        // Uses the shared reminder layout with its bold line hidden, so only the header and
        // message show.
        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);
        
        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        headerTitle.setText("Rate Viggle");
        
        TextView boldTxtView = (TextView)dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        boldTxtView.setVisibility(View.GONE);
        
        String regTxt = "Click the button below to rate the Viggle app on Google Play!";
        TextView regTxtView = (TextView)dialogView.findViewById(R.id.dialog_regular_text);
        regTxtView.setText(regTxt);
        
        Button button = (Button)dialogView.findViewById(R.id.main_button);
    	button.setText("RATE VIGGLE");
        
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Targets this app's own package id, so the store opens on its listing.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cydalor.viggle"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles the market: scheme; open the store page on the web.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cydalor.viggle")));
				}
				// Reached after either launch path, so the dialog closes once the store page has
				// been requested.
				dismiss();
			}
		});
        
        Button closeButton = (Button)dialogView.findViewById(R.id.cancel);
        // Set in code, so it replaces any label the layout gives this button.
        closeButton.setText("DONE");
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        return dialogView;
    }
}
