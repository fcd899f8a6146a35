/*
 * Asks the user to check in to the broadcast shown on a show page, using the shared
 * dialog_reminder layout. Its texts are string resources formatted from a BroadcastData. After
 * newInstance, the caller sets the broadcast and a click listener. The main button dismisses the
 * dialog and then forwards its click to that listener; the cancel button only dismisses.
 */
package com.cydalor.viggle.dialogs;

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
import com.cydalor.viggle.model.BroadcastData;

import org.apache.commons.lang3.StringUtils;

public class CheckinFromShowPageDialog extends DialogFragment {
    
    public static String TAG = "CheckinFromShowPageDialog";
    /**
     * Receives the main button's View after the dialog is dismissed, so it must be set before that
     * button is tapped. It is not kept in the arguments Bundle.
     */
    View.OnClickListener buttonClickListener;
    BroadcastData broadcastData;
    
    /**
     * The arguments Bundle stays empty; all content comes from the setters.
     */
    public static CheckinFromShowPageDialog newInstance() {
        CheckinFromShowPageDialog frag = new CheckinFromShowPageDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
    
    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }
    
    /**
     * Must be set before onCreateView; a dialog without it closes. It is not kept in the arguments
     * Bundle.
     */
    public void setBroadcastData(BroadcastData broadcastData) {
        this.broadcastData = broadcastData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Recreated by the system, the dialog has lost its broadcast and its button's listener, so
        // it closes.
        if (broadcastData == null) {
            dismiss();
            return null;
        }

        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);

        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        headerTitle.setText( getString(R.string.dialog_checkin_fromshowpg_header_title) );

        TextView boldTxtView = (TextView) dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        TextView regTxtView = (TextView) dialogView.findViewById(R.id.dialog_regular_text);

        // The bold text takes the program title as its only format argument. The regular text
        // takes title, network name and channel, in that order. A blank or null network name is
        // passed as an empty string so that it does not print as "null".
        String boldTxt = getActivity().getString(R.string.dialog_checkin_fromshowpg_bold_txt,
                broadcastData.getProgramTitle());
        String regTxt = getActivity().getString(R.string.dialog_checkin_fromshowpg_regular_txt,
                broadcastData.getProgramTitle(),
                StringUtils.isNotBlank(broadcastData.getNetworkName()) ? broadcastData.getNetworkName() : "",
                broadcastData.getChannel());
        
        boldTxtView.setText(boldTxt);
        regTxtView.setText(regTxt);

        Button button = (Button) dialogView.findViewById(R.id.main_button);
        // The label comes from resources and replaces the layout's default.
        button.setText( R.string.dialog_checkin_fromshowpg_main_button_txt );
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                buttonClickListener.onClick(v);
            }
        });
        // Cancel only dismisses; buttonClickListener is not called.
        Button closeButton = (Button) dialogView.findViewById(R.id.cancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }
}
