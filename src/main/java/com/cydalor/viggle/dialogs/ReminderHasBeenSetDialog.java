/*
 * Confirms that a reminder was set for a broadcast, using the shared dialog_reminder layout with
 * the program title formatted into its regular text. Only the title is kept from the broadcast, in
 * a field that onSaveInstanceState stores and onCreate restores when no broadcast is set, so the
 * dialog can be rebuilt after recreation. A fresh dialog needs setBroadcastData before its view is
 * created. The main button opens the reminders section of the profile screen, and both buttons
 * close the dialog.
 */
package com.cydalor.viggle.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydalor.viggle.MyProfileActivity;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.util.CustomFont;
import com.cydalor.viggle.adapters.MyProfileAdapter;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.util.AppNotificationSettingsUtil;

public class ReminderHasBeenSetDialog extends DialogFragment {
    public static String TAG = "ReminderHasBeenSetDialog";
    /**
     * Held only in this field, so it is null after the fragment is recreated.
     */
    BroadcastData broadcastData;
    /**
     * The only piece of the broadcast that is saved, which keeps the message intact across
     * recreation.
     */
    private String programTitle;


    public ReminderHasBeenSetDialog() {}

    public static ReminderHasBeenSetDialog newInstance() {
        ReminderHasBeenSetDialog frag = new ReminderHasBeenSetDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public void setBroadcastData(BroadcastData broadcastData) {
        this.broadcastData = broadcastData;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("programTitle", programTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // Restores only when no broadcast is set, so data supplied before onCreate wins over the
        // saved title.
        if (savedInstanceState != null && broadcastData == null) {
            programTitle = savedInstanceState.getString("programTitle");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);

        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        headerTitle.setText(getString(R.string.dialog_setreminder_header_title));

        TextView boldTxtView = (TextView) dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));

        TextView regTxtView = (TextView) dialogView.findViewById(R.id.dialog_regular_text);

        // The bold text comes from a fixed resource and does not depend on the broadcast.
        String boldTxt = getActivity().getString(R.string.dialog_setreminder_bold_txt);
        int alertNumMinutes = AppNotificationSettingsUtil.getAlertTimeInMinutes(getActivity().getApplicationContext());
        if (alertNumMinutes != 0 && alertNumMinutes != 1) {
            String minutesStr = alertNumMinutes + " minutes before";
        }

        if (broadcastData != null) {
            // A set broadcast refreshes the title, overriding any restored value.
            programTitle = broadcastData.getProgramTitle();
        }
        String regTxt = getActivity().getString(R.string.dialog_setreminder_regular_txt, programTitle);

        boldTxtView.setText(boldTxt);
        regTxtView.setText(regTxt);


        Button button = (Button) dialogView.findViewById(R.id.main_button);
        // The label is upper-cased in code, matching the upper-cased buttons of the other dialogs.
        button.setText(getString(R.string.dialog_setreminder_main_button_txt).toUpperCase());
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getActivity().getApplicationContext(), MyProfileActivity.class);

                intent.putExtra("EXTRA_KEY_PROFILE_ITEM_TYPE", MyProfileAdapter.ProfileItemType.REMINDERS.toString());
                startActivity(intent);
                ReminderHasBeenSetDialog.this.dismiss();
            }
        });

        // The close button is always labelled DONE and only dismisses.
        Button closeButton = (Button) dialogView.findViewById(R.id.cancel);
        closeButton.setText("DONE");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReminderHasBeenSetDialog.this.dismiss();
            }
        });

        return dialogView;


    }
}
