/*
 * Shows a frameless message dialog with a header, an optional bold line and a body text. Both
 * buttons of the shared layout are hidden, so the dialog closes only by being dismissed. The three
 * texts travel in the arguments Bundle. An optional DialogInterface given to the factory has
 * dismiss() called on it when this dialog is dismissed.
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
import com.cydalor.viggle.util.ViggleLog;

import org.apache.commons.lang3.StringUtils;

public class ButtonlessDialog extends DialogFragment {

    public static String TAG = "ButtonlessDialog";
    private DialogInterface listener;

    public ButtonlessDialog() {
    }

    /**
     * The listener is kept only in this field, not in the arguments Bundle. An instance the system
     * recreates through the public constructor therefore has no listener, and onDismiss skips the
     * call.
     */
    private ButtonlessDialog(DialogInterface listener) {
        this.listener = listener;
    }
    
    /**
     * Same as the four-argument factory, with no listener.
     */
    public static ButtonlessDialog newInstance(String dialogTitle, String title, String msg) {
        return newInstance(dialogTitle, title, msg, null);
    }

    public static ButtonlessDialog newInstance(String dialogTitle, String title,
                                               String msg, DialogInterface listener) {
        ButtonlessDialog frag = new ButtonlessDialog(listener);
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        args.putString("title", title);
        args.putString("msg", msg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with theme 0 drops the dialog frame and keeps the default theme, leaving
        // the layout to draw the whole dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);

        TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);

        TextView boldTxtView = (TextView) dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));

        TextView regTxtView = (TextView) dialogView.findViewById(R.id.dialog_regular_text);
        headerTitle.setText(getArguments().getString("dialogTitle"));
        
        String title = getArguments().getString("title");
        // A null, empty or whitespace-only title hides the bold line with GONE, so the line takes
        // no space; e.g. "  " hides it.
        if ( StringUtils.isNotBlank(title) ) { 
            boldTxtView.setText( getArguments().getString("title") ); 
        } else {
            boldTxtView.setVisibility(View.GONE);
        }
        
        regTxtView.setText( getArguments().getString("msg") );

        // dialog_reminder is shared with the other dialogs; both its cancel button and its main
        // button are hidden here.
        Button button = (Button) dialogView.findViewById(R.id.cancel);
        button.setVisibility(View.GONE);
        Button confirmButton = (Button) dialogView.findViewById(R.id.main_button);
        confirmButton.setVisibility(View.GONE);

        return dialogView;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ViggleLog.d(TAG, "onDismiss 1.0");
        // Runs after the base dismissal. A null listener is skipped.
        if ( listener != null ) {
            ViggleLog.d(TAG, "onDismiss 1.1");
            listener.dismiss();
        }
    }
}
