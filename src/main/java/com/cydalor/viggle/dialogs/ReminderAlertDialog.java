/*
 * Builds a broadcast reminder dialog from the shared dialog_reminder layout, formatting string
 * resources with the broadcast's title, network, channel and start time. The bold and regular
 * texts are kept in fields so onSaveInstanceState can store them and onCreate can put them back.
 * The main button opens the reminders section of the profile screen, and both buttons close the
 * dialog.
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
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.DateTimeUtil;

/**
 * Reminder for an upcoming broadcast, with a shortcut to the reminders list in the profile.
 * setBroadcastData must be called before the view is first created, because the data is held in a
 * field and not in the arguments. When the dialog is recreated, the texts saved in its state are
 * shown instead.
 */
public class ReminderAlertDialog extends DialogFragment {
    public static String TAG = "ReminderAlertDialog";
    /**
     * Never saved, so it is null after recreation, and the restored texts are shown instead.
     */
    BroadcastData broadcastData;
    private String boldTxt;
    private String regTxt;


    public ReminderAlertDialog() {}

    public static ReminderAlertDialog newInstance() {
        ReminderAlertDialog frag = new ReminderAlertDialog();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public void setBroadcastData(BroadcastData broadcastData) {
        this.broadcastData = broadcastData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // Restores only when no broadcast is set, so fresh data given before onCreate takes
        // precedence over the saved texts.
        if (savedInstanceState != null && broadcastData == null) {
            boldTxt = savedInstanceState.getString("boldTxt");
            regTxt = savedInstanceState.getString("regTxt");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored on every save, so the last shown texts can be rebuilt without the broadcast.
        outState.putString("boldTxt", boldTxt);
        outState.putString("regTxt", regTxt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);

        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        headerTitle.setText(getString(R.string.dialog_reminder_header_title));

        TextView boldTxtView = (TextView) dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));

        TextView regTxtView = (TextView) dialogView.findViewById(R.id.dialog_regular_text);

        if (broadcastData != null) {
            // Rebuilt from the data on each view creation, which overwrites any restored text.
            boldTxt = getActivity().getString(R.string.dialog_reminder_bold_txt_fmt, broadcastData.getProgramTitle());
            // The arguments fill the format's placeholders in order: title, network, channel, then
            // the start time formatted as time only.
            regTxt = getActivity().getString(R.string.dialog_reminder_regular_txt_fmt, broadcastData.getProgramTitle(), broadcastData.getNetworkName(), broadcastData.getChannel(),
                    DateTimeUtil.getDisplayDateTimeString(broadcastData.getStartTime(), null,
                            GeneralUtils.BroadcastFormatEnum.TIME_ONLY));
        }

        boldTxtView.setText(boldTxt);
        regTxtView.setText(regTxt);


        Button button = (Button) dialogView.findViewById(R.id.main_button);
        button.setText(R.string.dialog_reminder_main_button_txt);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getActivity().getApplicationContext(), MyProfileActivity.class);

                // The profile item type is passed as the REMINDERS constant's string name under
                // this extra key.
                intent.putExtra("EXTRA_KEY_PROFILE_ITEM_TYPE", MyProfileAdapter.ProfileItemType.REMINDERS.toString());
                startActivity(intent);
                ReminderAlertDialog.this.dismiss();
            }
        });

        Button closeButton = (Button) dialogView.findViewById(R.id.cancel);
        // Unlike the redeem dialog, the close button is always labelled DONE here.
        closeButton.setText("DONE");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReminderAlertDialog.this.dismiss();
            }
        });

        return dialogView;


    }
}
