/*
 * Confirms a finished exchange of viggle points for perk points and offers two ways to continue.
 * onCreate reads the user from PerkUserController and the rate from SettingsController, fills two
 * text views, and registers this activity as the click listener for both buttons. onClick maps the
 * clicked button to a HomeActivityAction, launches HomeActivity with it and closes this screen.
 * Without a stored user the screen closes at once, before settings are read or buttons are wired.
 */
package com.cydalor.viggle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.model.perk.settings.ConversionSettings;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.SelectableFontTextView;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;

/**
 * This activity will be displayed when a given viggle user has exchanged his viggle points for
 * perk points. It allows him to earn more points or spend the points earned.
 */

public class PerkExchangeSuccessActivity extends ViggleBaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = PerkExchangeSuccessActivity.class.getSimpleName();

    private ViggleButton mEarnMorePoints;

    private ViggleButton mSpendPoints;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perk_exchange_success);
        // Show the overall perk points of the user
        SelectableFontTextView user_perk_points = (SelectableFontTextView)findViewById(R.id.perk_points_value_text);

        SelectableFontTextView vigglePointsText = (SelectableFontTextView)findViewById(R.id.viggle_points_value_text);
        PerkUser perkUser = PerkUserController.INSTANCE.getPerkUser(this);
        // The layout is already set but nothing is filled yet; finishing and returning here keeps
        // the later lines from dereferencing the missing user.
        if (perkUser == null) {
            ViggleLog.logError(LOG_TAG, "Perk user details are not available when user has exchanged Viggle points successfully.");
            finish();
            return;
        }
        ConversionSettings conversionSettings = SettingsController.INSTANCE.getConversionSettings();
        // Multiplying before dividing, in long arithmetic, gives the viggle points that equal 1000
        // perk points, with the remainder dropped. For example, a rate of 250 viggle points for 3
        // perk points yields 250 * 1000 / 3 = 83333.
        vigglePointsText.setText(getString(R.string.cashout_vigglepoints_equal_percentage_text, (conversionSettings.getVigglePointsConversion() * 1000L)/conversionSettings.getPerkPointsFromConversion()));
        user_perk_points.setText(String.valueOf(perkUser.getAvailablePerkPoints()));

        // Allow user to earn more points and spend point buttons
        mEarnMorePoints = (ViggleButton)findViewById(R.id.earn_more_points_button);
        mSpendPoints = (ViggleButton)findViewById(R.id.spend_button);

        mEarnMorePoints.setOnClickListener(this);
        mSpendPoints.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final HomeActivityAction action;
        // Both buttons share this listener, so they are told apart by reference; any other view
        // only logs and closes the screen.
        if (v == mEarnMorePoints) {
            action = HomeActivityAction.CHECK_IN;
        } else if (v == mSpendPoints) {
            action = HomeActivityAction.OPEN_REWARDS;
        } else {
            PerkLogger.logError(LOG_TAG, "We do not support home activity action for click on this view.");
            finish();
            return;
        }
        final Intent launchIntent = new Intent(this, HomeActivity.class);
        launchIntent.setAction(action.type);
        // The chosen action travels as the intent action string. CLEAR_TOP removes activities
        // stacked above an existing HomeActivity in the task.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launchIntent);
        finish();
    }
}
