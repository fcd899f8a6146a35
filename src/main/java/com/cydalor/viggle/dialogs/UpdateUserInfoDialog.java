/*
 * Dialog that collects the user's date of birth and gender. Both fields are prefilled from
 * PerkUserController and checked before anything is sent. A valid form is sent to
 * ViggleAPIRequestController.updateUser with this dialog as the callback; success tracks an event
 * and dismisses, and failure shows the server's message. mDateOfBirth is the shared state: it is
 * set by the prefill or the picker and read by validation.
 */
package com.cydalor.viggle.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.analytics.TrackingUtils;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.GenderSpinner;
import com.cydalor.viggle.view.ViggleButton;
import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateUserInfoDialog extends LazyDialogFragment
        implements DatePickerDialog.OnDateSetListener, View.OnClickListener,
        TrackingUtils.EventParametersCallback<View>,
        OnRequestFinishedListener<PerkUser> {

    private static final String LOG_TAG = UpdateUserInfoDialog.class.getSimpleName();

    private Button mDob = null;
    private GenderSpinner mGender = null;
    private TextView mErrorText = null;
    private ViggleButton mUpdateButton = null;

    /**
     * Created on the first date-of-birth tap, then reused for later taps; closed whenever this
     * dialog pauses.
     */
    private DatePickerFragment mDobPickerFragment = null;

    private ViggleWeakReference<DialogInterface.OnDismissListener> mOnDismissListenerRef;

    /**
     * Null until prefilled or picked; null blocks submission with the missing-date message.
     */
    private Calendar mDateOfBirth = null;

    public UpdateUserInfoDialog() {
        mOnDismissListenerRef = null;
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_update_user_info, container, false);

        mDob = (Button) view.findViewById(R.id.etDateOfBirth);
        mGender = (GenderSpinner) view.findViewById(R.id.spinnerGender);
        mErrorText = (TextView) view.findViewById(R.id.tvError);
        mUpdateButton = (ViggleButton) view.findViewById(R.id.btnSaveChanges);

        mDob.setOnClickListener(this);
        mUpdateButton.setOnClickListener(this);
        // The button's own click tracking pulls this dialog's parameters through
        // getAdditionalEventParameters.
        mUpdateButton.setAdditionEventParametersCallback(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity context = getActivity();

        Date dateOfBirth = PerkUserController.INSTANCE.getDateOfBirth(context);
        if (dateOfBirth != null) {
            mDateOfBirth = Calendar.getInstance();
            mDateOfBirth.setTime(dateOfBirth);

            // Calendar.MONTH is zero-based, so 1 is added for display; 5 March 1990 gives MONTH 2,
            // shown as "03/05/1990".
            int month = mDateOfBirth.get(Calendar.MONTH) + 1;
            int day = mDateOfBirth.get(Calendar.DAY_OF_MONTH);
            int year = mDateOfBirth.get(Calendar.YEAR);

            String dobStr = String.format("%s/%s/%s", prependZeroes(month), prependZeroes(day), year);

            mDob.setText(dobStr);
        }

        Gender gender = PerkUserController.INSTANCE.getGender(context);
        if (gender != null) {
            // Gender values start at 1 and spinner positions at 0, so gender value 1 selects
            // position 0.
            mGender.setSelectedPosition(gender.intValue - 1); //Zero-base
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mDobPickerFragment != null)
            mDobPickerFragment.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Same fallback as the Facebook like dialog: without any activity the close event is not
        // tracked, but dismissal and the listener still run.
        Activity activity = getActivity();
        if (activity == null) {
            ViggleLog.e(LOG_TAG, "Activity is not available when tracking Perk Facebook like dialog closed event");
            activity = ApplicationUtil.INSTANCE.getCurrentActivity();

            if (activity == null) {
                ViggleLog.logError(LOG_TAG, "Cannot obtain current activity from application util.");
            }
        }

        if (activity != null) {
            AnalyticsManager.getInstance(activity).trackManualEvent(
                    AnalyticsManager.ManualTrackingEvent.EVENT_USER_INFO_UPDATE_DIALOG_CLOSED,
                    getTrackingEventParameters(), activity);
        }

        super.onDismiss(dialogInterface);

        // The listener is taken once and the reference cleared, so it fires at most once per set.
        DialogInterface.OnDismissListener dismissListener = null;
        if (mOnDismissListenerRef != null) {
            dismissListener = mOnDismissListenerRef.remove();
        }
        mOnDismissListenerRef = null;

        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
    }

    /**
     * One key, the dialog's class name; shared by close, update and button-click tracking.
     */
    public Map<String, String> getTrackingEventParameters() {
        Map<String, String> parametersMap = new HashMap<>();

        parametersMap.put("dialog_name",
                UpdateUserInfoDialog.class.getSimpleName());

        return parametersMap;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        if (mOnDismissListenerRef != null) {
            mOnDismissListenerRef.clear();
            mOnDismissListenerRef = null;
        }

        mOnDismissListenerRef = new ViggleWeakReference<>(dismissListener);
    }

    @Override
    public void onClick(View v) {
        if (v == mDob) {
            onDateOfBirthClicked();
        } else if (v == mUpdateButton) {
            onUpdateButtonClicked();
        }
    }

    @Override
    public Map<String, String> getAdditionalEventParameters(View view) {
        return getTrackingEventParameters();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Calendar.set(year, month, day) keeps the current time-of-day fields. The picker's month
        // is zero-based: November arrives as 10 and is displayed as "11".
        mDateOfBirth = Calendar.getInstance();
        mDateOfBirth.set(year, month, dayOfMonth);
        String dobStr = String.format("%s/%s/%s", prependZeroes(month + 1), prependZeroes(dayOfMonth), year);
        mDob.setText(dobStr);
    }

    @Override
    public void onSuccess(PerkUser responseData, String message) {
        // The button's loading state ends on both success and failure; only success tracks an
        // event and dismisses.
        mUpdateButton.setLoadingVisibility(false);

        Activity activity = getActivity();
        if (activity != null) {
            AnalyticsManager.getInstance(activity).trackManualEvent(
                    AnalyticsManager.ManualTrackingEvent.EVENT_USER_INFO_UPDATED,
                    getTrackingEventParameters(), activity);
        }

        dismiss();
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<PerkUser> errorResponse) {
        mUpdateButton.setLoadingVisibility(false);

        // Falls back to the app's facebook_error string when the response is null or carries no
        // message. The application context is used so this works even when the fragment is
        // detached.
        String message = (errorResponse != null && !TextUtils.isEmpty(errorResponse.getMessage()))
                    ? errorResponse.getMessage() : ViggleApp.getAppContext().getString(R.string.facebook_error);
        showErrorMessage(mErrorText, message);
    }

    private void onDateOfBirthClicked() {
        if (mDobPickerFragment == null) {
            mDobPickerFragment = new DatePickerFragment();
            mDobPickerFragment.setOnDateSetListener(this);
        }

        // Reset on each tap so the picker opens on the current choice, or today when none is set
        // yet.
        mDobPickerFragment.setDate(mDateOfBirth);
        mDobPickerFragment.show(getFragmentManager(), null);
    }

    private void onUpdateButtonClicked() {
        // The reverse of the prefill mapping: position 0 becomes gender value 1.
        Gender selectedGender = Gender.fromIntValue(mGender.getSelectedPosition() + 1); //Zero-base
        int errorMessageId;

        // The first failing check sets the message: missing date, then Gender.NONE, then today,
        // future, and not older than 13. -1 means every check passed.
        errorMessageId = (mDateOfBirth == null)
                ? R.string.validation_dob : ((Gender.NONE == selectedGender)
                ? R.string.validation_gender : -1);

        if (-1 == errorMessageId) {
            if (DateTimeUtil.isToday(mDateOfBirth)) {
                errorMessageId = R.string.validation_dob_invalid;
            } else if (DateTimeUtil.isInFuture(mDateOfBirth)) {
                errorMessageId = R.string.validation_dob_future;
            } else if (!DateTimeUtil.isOlderThan(13, mDateOfBirth)) {
                errorMessageId = R.string.error_under_thirteen;
            }
        }

        if (-1 != errorMessageId) {
            showErrorMessage(mErrorText, errorMessageId);
        } else {
            mErrorText.setVisibility(View.GONE);

            // The loading state stays on until onSuccess or onFailure runs.
            mUpdateButton.setLoadingVisibility(true);

            Map<String, String> parameters = new HashMap<>();
            parameters.put("gender", selectedGender.stringValue);
            // The birth date is sent in the format produced by DateTimeUtil.getChineseDateString.
            parameters.put("dob", DateTimeUtil.getChineseDateString(mDateOfBirth.getTime()));

            // The result returns through this dialog's onSuccess and onFailure.
            ViggleAPIRequestController.INSTANCE.updateUser(getActivity(), parameters, this);
        }
    }

    private String prependZeroes(int timeValue) {
        // Pads to two digits: 7 gives "07", 12 gives "12".
        return (timeValue < 10) ? "0" + timeValue : "" + timeValue;
    }

    /**
     * Shows a message given as a resource id; the overload below takes text from the server.
     */
    private void showErrorMessage(TextView errorText, int stringId) {
        errorText.setText(stringId);
        errorText.setVisibility(View.VISIBLE);
    }

    private void showErrorMessage(TextView errorText, CharSequence message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }
}
