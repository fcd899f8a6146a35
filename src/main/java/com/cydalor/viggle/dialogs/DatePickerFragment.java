/*
 * Wraps a DatePickerDialog in a dialog fragment. The dialog opens on the date given to setDate, or
 * today when none was given. The user's choice is reported to the listener set beforehand. Both
 * setters must be called before the dialog is created.
 */
package com.cydalor.viggle.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener mOnDateSetListener = null;
    private Calendar mDate = null;

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        mOnDateSetListener = listener;
    }

    public void setDate(Calendar date) {
        mDate = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();

        // The given calendar's time is copied into a new Calendar, so mDate itself is never
        // modified.
        if (mDate != null)
            c.setTime(mDate.getTime());

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and DatePickerDialog expects the same, so it is passed
        // unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), mOnDateSetListener, year, month, day);
    }
}
