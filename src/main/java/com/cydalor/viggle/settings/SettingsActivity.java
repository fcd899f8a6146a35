package com.cydalor.viggle.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.social.TwitterController;
import com.cydalor.viggle.controller.social.facebook.FacebookController;
import com.cydalor.viggle.settings.view.AlertTimePreference;

/**
 * The settings screen. It shows the preferences of R.xml.settings_preferences (account and legal
 * web pages, the Facebook and Twitter links, the reminder alert time and the Nielsen measurement
 * settings) in R.id.fragment_container, where the web page preferences also open their pages.
 */
public class SettingsActivity extends ViggleBaseActivity {

    private static final String SETTINGS_FRAGMENT_TAG = "settings_fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preference screen takes its look from the preferenceTheme of the activity theme.
        getTheme().applyStyle(R.style.SettingsPreferenceTheme, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.settings_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment(), SETTINGS_FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Twitter and Facebook sign-ins started by the link preferences report back here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TwitterController.REQUEST_CODE_TWITTER_AUTHENTICATION) {
            TwitterController.INSTANCE.onActivityResult(this, requestCode, resultCode, data);
        } else {
            FacebookController.INSTANCE.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The preferences of the settings screen.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        static final String KEY_ALERT_TIME = "alert_time";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings_preferences, rootKey);
        }

        /**
         * The alert time the user picked is kept for the signed-in user when the screen is left.
         */
        @Override
        public void onPause() {
            super.onPause();
            AlertTimePreference alertTimePreference = (AlertTimePreference) findPreference(KEY_ALERT_TIME);
            Context context = getContext();
            // -1 means the stored time was never read or changed.
            if (alertTimePreference != null && context != null && alertTimePreference.getChangedTime() >= 0) {
                PreferencesController.UserIntPreferences.ALERT_TIME_IN_MINUTES.setValue(context,
                        alertTimePreference.getChangedTime());
            }
        }
    }
}
