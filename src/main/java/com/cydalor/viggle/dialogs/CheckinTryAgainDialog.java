/*
 * Shows a fixed "Check-In Alert" retry prompt in the shared dialog_reminder layout and hands the
 * user's choice back to a CheckInTabFragment. Try again restarts the check-in with the stored
 * lastHistory and true as the second argument; cancel cancels the check-in, and both buttons
 * dismiss first. The fragment and the history are set through setters after newInstance and are
 * not kept in the arguments Bundle.
 */
package com.cydalor.viggle.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.CheckInTabFragment;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;

public class CheckinTryAgainDialog extends DialogFragment {
    
    public static String TAG = "CheckinTryAgainDialog";
    /**
     * Both button handlers call this fragment, so it must be set before either button is tapped.
     */
    CheckInTabFragment checkInTabFragment;
    /**
     * Passed unchanged to startCheckinProcess; it stays null if setLastHistory is never called.
     */
    String lastHistory;
    
    public static CheckinTryAgainDialog newInstance() {
        CheckinTryAgainDialog frag = new CheckinTryAgainDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
    
    public void setCheckInTabFragment(CheckInTabFragment checkInTabFragment) {
        this.checkInTabFragment = checkInTabFragment;
    }
    
    public void setLastHistory(String lastHistory) {
        this.lastHistory = lastHistory;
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
        headerTitle.setText("Check-In Alert");

        TextView boldTxtView = (TextView) dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        TextView regTxtView = (TextView) dialogView.findViewById(R.id.dialog_regular_text);

        // The bold and regular texts are fixed literals, not resources, so they take no part in
        // localization.
        String boldTxt = "Hmm...";
        String regTxt = "Let's try that again. Is there a lot of background noise?";
        
        boldTxtView.setText(boldTxt);
        regTxtView.setText(regTxt);

        Button button = (Button) dialogView.findViewById(R.id.main_button);
        button.setText( "Try again".toUpperCase() );
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the retry starts.
                dismiss();
                checkInTabFragment.startCheckinProcess(lastHistory, true);
            }
        });
        Button closeButton = (Button) dialogView.findViewById(R.id.cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing also cancels the check-in on the fragment, so backing out ends the
                // attempt rather than leaving it pending.
                dismiss();
                checkInTabFragment.cancelCheckIn();
            }
        });

        return dialogView;
    }
}
