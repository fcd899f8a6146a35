/*
 * Wraps an AlertDialog.Builder so that button clicks on the built dialog are tracked under the
 * content description given at construction. Callers configure the builder through the setters,
 * then call create or show; both keep the built dialog so button titles can be read back on click.
 * Positive and negative buttons get the internal DialogButtonClickListener, which first forwards
 * to any listener set with setDialogButtonClickListener. It then records the button title and
 * whether the positive button was chosen. onKey tracks a back press on key release unless a
 * back-press listener reports it handled.
 */
package com.cydalor.viggle.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Button;

import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.HashMap;
import java.util.Map;

/**
* Viggle alert dialog.
*/
public class ViggleAlertDialog implements DialogInterface.OnKeyListener {
    /**
     * Dialog/Activity back-press listener.
     */
    public interface OnBackPressedListener {
        /**
         * Called when back-button is pressed on the device.
         *
         * @return True, if back-button is handled.
         */
        boolean onBackPressed();
    }

    private AlertDialog.Builder mAlertDialogBuilder = null;
    private AlertDialog mAlertDialog = null;
    private Context mContext = null;

    private OnBackPressedListener mOnBackPressedListener = null;

    private DialogButtonClickListener mDialogButtonClickListener = null;
    private DialogInterface.OnClickListener mCustomDialogButtonClickListener = null;

    private DialogItemClickListener mDialogItemClickListener = null;
    private DialogInterface.OnClickListener mCustomDialogItemClickListener = null;

    private String mContentDescription = null;

    /**
     * An empty description only logs an error; it is still built into every tracked event name, so
     * null appears as "null" there.
     */
    public ViggleAlertDialog (Context context, String contentDescription) {
        if (TextUtils.isEmpty(contentDescription)) {
            ViggleLog.logError("ViggleAlertDialog", "Alert dialog has neither title nor content description. So, it will not be usable in accessibility mode.");
        }

        mContentDescription = contentDescription;
        mContext = context;
        mAlertDialogBuilder = new AlertDialog.Builder(mContext);
        // One listener instance is shared by all buttons and keeps a reference back to this
        // wrapper to reach its fields.
        mDialogButtonClickListener = new DialogButtonClickListener(this);
    }

    public AlertDialog create() {
        // Storing the dialog lets getButtonTitle read real button texts; without create or show,
        // tracked titles fall back to generic names.
        mAlertDialog = mAlertDialogBuilder.create();
        return mAlertDialog;
    }

    public void setCancelable(boolean cancelable) {
        mAlertDialogBuilder.setCancelable(cancelable);
    }

    /**
     * Sets button click listener of the dialog.
     * @param listener     Dialog button click listener.
     */
    public void setDialogButtonClickListener(DialogInterface.OnClickListener listener) {
        // The inner listener reads this field at click time, so it can be set before or after the
        // buttons are added.
        mCustomDialogButtonClickListener = listener;
    }

    public void setMessage(CharSequence message) {
        mAlertDialogBuilder.setMessage(message);
    }

    public void setNegativeButton(int resId) {
        // The builder always receives the tracking listener, never the caller's listener directly.
        mAlertDialogBuilder.setNegativeButton(resId, mDialogButtonClickListener);
    }

    public void setPositiveButton(int resId) {
        mAlertDialogBuilder.setPositiveButton(resId, mDialogButtonClickListener);
    }

    public void setTitle(CharSequence title) {
        mAlertDialogBuilder.setTitle(title);
    }

    public void show() {
        // Builder.show creates and shows a new dialog, replacing any dialog stored earlier by
        // create.
        mAlertDialog = mAlertDialogBuilder.show();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A press of the back key sends both ACTION_DOWN and ACTION_UP; checking for ACTION_UP
        // below tracks each press once. Other keys are never handled here.
        boolean handled = false;
        boolean backPressed = (KeyEvent.KEYCODE_BACK == keyCode);
        if (backPressed) {
            if ((mOnBackPressedListener != null) && mOnBackPressedListener.onBackPressed()) {
                handled = true;
            }
        }

        if (!handled && backPressed && (event.getAction() == KeyEvent.ACTION_UP)) {
            TrackingUtils.trackBackPressedInDialog(mContext, null);
        }
        return handled;
    }

    /**
     * Example: a positive button showing "OK" gives "OK"; with no stored dialog or empty text it
     * gives "positive"; a value that is not one of the three buttons gives "".
     */
    private String getButtonTitle(int whichButton) {
        String title = "";
        Button btn = (mAlertDialog != null) ? mAlertDialog.getButton(whichButton) : null;
        if (btn != null) {
            CharSequence csTitle = btn.getText();
            title = ((csTitle != null) && (csTitle.length() != 0)) ? csTitle.toString() : "";
        }

        if (title.length() == 0) {
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    title = "positive";
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    title = "negative";
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    title = "neutral";
                    break;

                default:
                    break;
            }
        }
        return title;
    }

    /**
     * Example: title "OK" in a dialog described as "Logout" tracks action
     * "BUTTON_CLICK_FOR_ACTION_OK_IN_DIALOG_Logout" with selected set to "true".
     */
    private void trackButtonClick(String buttonTitle, boolean selected) {
        Map<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("selected", Boolean.toString(selected));
        TrackingUtils.trackAutomatedEvent(mContext, buttonTitle,
                String.format("BUTTON_CLICK_FOR_ACTION_%s_IN_DIALOG_%s", buttonTitle, mContentDescription),
                additionalParameters);
    }

    /**
     * The position is the index the dialog passes for a list item, sent as "list_position" with no
     * title.
     */
    private void trackItemClick(int itemPosition) {
        Map<String, String> additionalParameters = new HashMap<>();
        additionalParameters.put("list_position", Integer.toString(itemPosition));
        TrackingUtils.trackAutomatedEvent(mContext, null, String.format("ITEM_CLICK_IN_DIALOG_%s", mContentDescription), additionalParameters);
    }

    /**
    * Dialog button click listener.
    */
    private static class DialogButtonClickListener implements DialogInterface.OnClickListener {
        private ViggleAlertDialog mViggleAlertDialog = null;

        public DialogButtonClickListener(ViggleAlertDialog viggleAlertDialog) {
            mViggleAlertDialog = viggleAlertDialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The caller's listener runs before tracking, so the title is read while the dialog
            // and its buttons still exist.
            if (mViggleAlertDialog.mCustomDialogButtonClickListener != null) {
                mViggleAlertDialog.mCustomDialogButtonClickListener.onClick(dialog, which);
            }

            String button = mViggleAlertDialog.getButtonTitle(which);
            // Only the positive button counts as selected; negative and neutral both send "false".
            mViggleAlertDialog.trackButtonClick(button, (DialogInterface.BUTTON_POSITIVE == which));
        }
    }

    /**
     * Dialog item click listener.
     */
    private static class DialogItemClickListener implements DialogInterface.OnClickListener {
        private ViggleAlertDialog mViggleAlertDialog = null;

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Forwards to the caller's item listener first, then tracks the clicked position.
            if (mViggleAlertDialog.mCustomDialogItemClickListener != null) {
                mViggleAlertDialog.mCustomDialogItemClickListener.onClick(dialog, which);
            }
            mViggleAlertDialog.trackItemClick(which);
        }
    }
}
