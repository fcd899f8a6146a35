/*
 * Shows a generic dialog with a header, an optional bold title, a message and two buttons, all
 * texts passed through the arguments bundle by newInstance. Click and dismiss callbacks are kept
 * only in fields set by the private constructor, so a fragment rebuilt by the system keeps its
 * texts but has no callbacks. Each button calls dismiss before its own callback, and onDismiss
 * passes the dismissal on to the supplied DialogInterface.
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

public class TwoButtonDialog extends DialogFragment {
    public static String TAG = "OneButtonDialog";
    private View.OnClickListener leftOnClickListener;
    private View.OnClickListener rightOnClickListener;
    /**
     * Any DialogInterface; its dismiss method is called whenever this dialog is dismissed.
     */
    private DialogInterface dismissListener;

    /**
     * Used by the system when it recreates the fragment; listeners are not restored.
     */
    public TwoButtonDialog() {
    }

    private TwoButtonDialog(View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener, DialogInterface dismissListener ) {
        this.leftOnClickListener = leftOnClickListener;
        this.rightOnClickListener = rightOnClickListener;
        this.dismissListener = dismissListener;
    }

    public static TwoButtonDialog newInstance(String dialogTitle, String title, String msg, String leftButtonText, String rightButtonText) {
        // The short form passes no callbacks, so both buttons only close the dialog.
        return TwoButtonDialog.newInstance(dialogTitle, title, msg, leftButtonText, rightButtonText, null, null, null);
    }

    public static TwoButtonDialog newInstance(String dialogTitle, String title, String msg, String leftButtonText, String rightButtonText, View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener, DialogInterface dismissListener ) {
        // Callbacks go through the constructor, while the texts go into arguments, which survive
        // recreation.
        TwoButtonDialog frag = new TwoButtonDialog(leftOnClickListener, rightOnClickListener, dismissListener);
        Bundle args = new Bundle();
        args.putString("dialogTitle", dialogTitle);
        args.putString("title", title);
        args.putString("msg", msg);
        args.putString("leftButtonText", leftButtonText);
        args.putString("rightButtonText", rightButtonText);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_reminder, null);

        final TextView headerTitle = (TextView) dialogView.findViewById(R.id.dialog_header_title);
        TextView boldTxtView = (TextView) dialogView.findViewById(R.id.dialog_bold_text);
        boldTxtView.setTypeface(CustomFont.getFont(ViggleApp.getAppContext(), CustomFont.STAG_SANS_ROUND_BLACK));
        TextView regTxtView = (TextView) dialogView.findViewById(R.id.dialog_regular_text);

        // A null, empty or whitespace-only title hides the bold line entirely rather than showing
        // an empty gap.
        if ( StringUtils.isBlank(getArguments().getString("title"))) {
            boldTxtView.setVisibility(View.GONE);
        } else {
            boldTxtView.setText(getArguments().getString("title"));
        }

        headerTitle.setText(getArguments().getString("dialogTitle"));
        regTxtView.setText(getArguments().getString("msg"));

        final Button leftBtn = (Button) dialogView.findViewById(R.id.cancel);
        // A blank label keeps the button's default text from the layout; the same holds for the
        // right button.
        if ( StringUtils.isNotBlank(getArguments().getString("leftButtonText"))) {
            leftBtn.setText(getArguments().getString("leftButtonText"));
        }
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses first and then runs the callback, if one was given, passing the button
                // as the clicked view.
                TwoButtonDialog.this.dismiss();
                if (leftOnClickListener != null) {
                    leftOnClickListener.onClick(leftBtn);
                }
            }
        });


        final Button rightBtn = (Button) dialogView.findViewById(R.id.main_button);
        if ( StringUtils.isNotBlank(getArguments().getString("rightButtonText"))) {
            rightBtn.setText(getArguments().getString("rightButtonText"));
        }
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same order as the left button: dismiss, then the optional callback with the
                // right button.
                TwoButtonDialog.this.dismiss();
                if ( rightOnClickListener != null ) {
                    rightOnClickListener.onClick(rightBtn);
                }
            }
        });

        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null when the short newInstance was used or after recreation, in which case nothing is
        // forwarded.
        if ( dismissListener != null ) {
            dismissListener.dismiss();
        }
    }

}
