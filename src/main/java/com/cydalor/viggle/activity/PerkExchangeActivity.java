package com.cydalor.viggle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.modals.view.PlastikCardOrderModalView;
import com.cydalor.viggle.model.perk.points.ConvertPointsResponse;
import com.cydalor.viggle.model.perk.settings.ConversionSettings;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;

/**
 * Exchange activity
 */
public class PerkExchangeActivity extends ViggleBaseActivity implements TextWatcher, View.OnClickListener, OnRequestFinishedListener<ConvertPointsResponse> {

    /** Exchange button */
    private ViggleButton mExchangeButton;
    /** Maximum points per month */
    private SelectableFontTextView mPointsPerMonth;
    /** Viggle points */
    private EditText mVigglePoints;
    /** Viggle points in header */
    private SelectableFontTextView mVigglePointsHeader;
    /** Perk points */
    private SelectableFontTextView mPerkPoints;
    /** Viggle points for perk */
    private SelectableFontTextView mEarnPerkPointsForVigglePoints;
    /** Conversion ratio */
    private float mConversionRatio = 0f;
    /**
     * Replaced in loadSettings during onCreate by the remaining monthly allowance.
     */
    private long mMaximumConvertPoints = 48000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perk_exchange);

        mExchangeButton = (ViggleButton) findViewById(R.id.activity_perk_exchange_b_exchange);
        mVigglePoints = (EditText) findViewById(R.id.activity_perk_exchange_et_viggle_points);
        mPointsPerMonth = (SelectableFontTextView) findViewById(R.id.activity_perk_exchange_tv_points_per_month);
        mVigglePointsHeader = (SelectableFontTextView) findViewById(R.id.activity_perk_exchange_tv_viggle_points);
        mPerkPoints = (SelectableFontTextView) findViewById(R.id.activity_perk_exchange_tv_perk_earned);
        mEarnPerkPointsForVigglePoints = (SelectableFontTextView) findViewById(R.id.activity_perk_exchange_tv_earn_perk_for_viggle_points);

        // Registered before loadSettings, so every setText in refreshUI and resetInputs also
        // recalculates the Perk points.
        mVigglePoints.addTextChangedListener(this);
        mExchangeButton.setOnClickListener(this);

        loadSettings();
    }

    @Override
    public void onClick(final View v) {
        if (v == mExchangeButton)
            onExchangePointsClicked();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        calculatePoints();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onSuccess(ConvertPointsResponse result, String requestTag) {
        mExchangeButton.setLoadingVisibility(false);
        openExchangeSuccessPage();
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<ConvertPointsResponse> response) {
        // Network and server errors use fixed texts. Other errors use the server message, or the
        // generic conversion error when it is empty.
        String errorMessage = null;
        switch (errorType) {
            case NETWORK_ERROR:
                errorMessage = getString(R.string.network_message);
                break;
            case SERVER_ERROR:
                errorMessage = getString(R.string.server_message);
                break;
            default:
                if (response != null) {
                    errorMessage = response.getMessage();
                }

                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = getString(R.string.convert_perk_error);
                }

                break;
        }
        mExchangeButton.setLoadingVisibility(false);
        // After any failure the inputs go back to 0 before the popup shows.
        resetInputs();
        displayErrorToast(errorMessage);
    }

    /**
     * Calculates a perk points for viggle points.
     */
    private void calculatePoints() {
        // Empty input leaves the shown Perk points unchanged. Zero or negative input shows 0.
        if (TextUtils.isEmpty(mVigglePoints.getText())) {
            return;
        }

        int points = Integer.parseInt(mVigglePoints.getText().toString());
        if (points <= 0) {
            mPerkPoints.setText(String.valueOf(0));
            return;
        }

        // The cast truncates. Example: ratio 0.01 and input 2550 give 25.5, shown as 25.
        final long perkPoints = (long) (points * mConversionRatio);
        mPerkPoints.setText(String.valueOf(perkPoints));
    }

    /**
     * Displays error popup.
     *
     * @param errorMessage the error message of the conversion
     */
    private void displayErrorToast(final String errorMessage) {
        final Bundle argumentsToPass = GenericNotificationView.getNotificationArgs(getString(R.string.oops), errorMessage);
        TimedNotificationPopup.INSTANCE.showNotification(this, TimedNotificationPopup.NotificationType.GENERIC, argumentsToPass, false);
    }

    /**
     * Loads the settings from the {@link com.cydalor.viggle.controller.settings.SettingsController} and details from user profile.
     */
    void loadSettings() {
        final ConversionSettings settings = SettingsController.INSTANCE.getConversionSettings();
        // Perk points earned per single Viggle point. Example: 1000 Viggle for 10 Perk gives 0.01.
        mConversionRatio = settings.getPerkPointsFromConversion() / (float) settings.getVigglePointsConversion();
        mMaximumConvertPoints = PerkUserController.INSTANCE.getRemainingVigglePointsCanBeConvertedThisMonth(this);

        mPointsPerMonth.setText(getString(R.string.points_per_month, settings.getMaximumVigglePointsConversionAllowedPerMonth()));
        // Viggle points matching 1000 Perk points, using integer division. Example: 1000 Viggle
        // for 10 Perk gives 1000 * 1000 / 10 = 100000.
        mEarnPerkPointsForVigglePoints.setText(getString(R.string.earn_perk_for_viggle_points, (1000L * settings.getVigglePointsConversion()) / settings.getPerkPointsFromConversion()));
        refreshUI();
        calculatePoints();
    }

    /**
     * Validates the inputs and starts conversion.
     */
    private void onExchangePointsClicked() {
        if (TextUtils.isEmpty(mVigglePoints.getText())) {
            resetInputs();
            displayErrorToast(getString(R.string.convert_perk_error_invalid));
            return;
        }

        // The amount must be positive and no more than this month's remaining allowance. Otherwise
        // inputs reset and a popup explains why.
        final long vigglePoints = Integer.parseInt(mVigglePoints.getText().toString());
        if (vigglePoints <= 0) {
            resetInputs();
            displayErrorToast(getString(R.string.convert_perk_error_invalid));
            return;
        } else if (vigglePoints > mMaximumConvertPoints) {
            resetInputs();
            displayErrorToast(getString(R.string.convert_maximum_reached, mMaximumConvertPoints));
            return;
        }

        mExchangeButton.setLoadingVisibility(true);
        // The loading state ends in onSuccess or onFailure.
        ViggleAPIRequestController.INSTANCE.convertPoints(this, vigglePoints, this);
    }

    /**
     * Opens the exchange success page
     */
    private void openExchangeSuccessPage() {
        final Intent intent = new Intent(this, PerkExchangeSuccessActivity.class);
        startActivity(intent);
        // Finished so that Back from the success page does not return here.
        finish();
    }

    /**
     * Refresh the ui with conversion details from user profile.
     */
    private void refreshUI() {
        // With no allowance left, all fields show 0 and no card modal appears.
        if (mMaximumConvertPoints <= 0) {
            mVigglePoints.setText(String.valueOf(0));
            mPerkPoints.setText(String.valueOf(0));
            mVigglePointsHeader.setText(String.valueOf(0));
            return;
        } else {
            // The input is prefilled with the full remaining allowance.
            mVigglePoints.setText(String.valueOf(mMaximumConvertPoints));
            final long points = PerkUserController.INSTANCE.getAvailableVigglePoints(this);
            mVigglePointsHeader.setText(String.valueOf(points));
            calculatePoints();

            // The card modal is offered once available points reach the configured minimum.
            if (points >= SettingsController.INSTANCE.getPlastikSettings().getMinimumVigglePointsRequiredForPlastikCardOrder()) {
                final PlastikCardOrderModalView plastikCardOrderModalView = new PlastikCardOrderModalView(PlastikCardOrderModalView.Referrer.EXCHANGE_POINTS_ACTIVITY);
                plastikCardOrderModalView.show(this);
            }
        }
    }

    /**
     * Resets the inputs to default values.
     */
    private void resetInputs() {
        mVigglePoints.setText(String.valueOf(0));
        mPerkPoints.setText(String.valueOf(0));
    }
}
