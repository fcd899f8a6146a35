/*
 * Edits four social-posting flags kept in the user's settings. onResume fetches the user and, when
 * it arrives, sets each box from the stored settings or clears all four if there are none, then
 * attaches the change listener. Any user change sets a dirty flag. When that flag is set, onPause
 * rebuilds a UserSettings from the four boxes, serializes it with Gson and sends it as the
 * user_settings profile field.
 */
package com.cydalor.viggle.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.cydalor.viggle.R;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.model.UserSettings;
import com.cydalor.viggle.util.UserManager;
import com.cydalor.viggle.util.ViggleLog;
import com.google.gson.Gson;
import com.xtremelabs.utilities.cache.ImageFetchingPreferenceActivity;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A Viggle Facebook Preference Screen
 */
public class FacebookPreferenceActivity extends ImageFetchingPreferenceActivity {
    public static String TAG = FacebookPreferenceActivity.class.getSimpleName();
    /**
     * Set by changeListener and read in onPause; it stays true for the rest of the activity's
     * life, so every later pause sends the settings again.
     */
    private boolean requiresUpdate = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.facebook_preferences);
        getListView().setCacheColorHint(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The boxes are looked up on each resume and held in final locals so the anonymous
        // listener can still use them once this method has returned.
        final CheckBoxPreference checkinCheckBox = (CheckBoxPreference) this.findPreference("cb_facebook_post_when_checkin");
        final CheckBoxPreference rewardCheckBox = (CheckBoxPreference) this.findPreference("cb_facebook_post_when_redeem_reward");
        final CheckBoxPreference likeCheckBox = (CheckBoxPreference) this.findPreference("cb_facebook_post_when_like");
        final CheckBoxPreference plansCheckBox = (CheckBoxPreference) this.findPreference("cb_facebook_post_when_reminder_set");
        
        UserListener listener = new UserListener() {
            
            @Override
            public void userUnavailable() {
                // Nothing to do
            }
            
            @Override
            public void onUserAvailable(User user) {
                // These defaults are used when the user or its settings are null, which leaves all
                // four boxes unchecked.
                boolean fbPostCheckin = false;
                boolean fbPostReward = false;
                boolean fbPostLike = false;
                boolean fbPostPlansToWatch = false;
                
                if ( user != null && user.getUserSettings() != null ) {                    
                    fbPostCheckin = user.getUserSettings().getFbPostCheckins();
                    fbPostReward = user.getUserSettings().getFbPostRewards();
                    fbPostLike = user.getUserSettings().getFbPostLike();
                    fbPostPlansToWatch = user.getUserSettings().getFbPostPlansToWatch();
                }
                
                // Calling setChecked from code does not trigger the change listener, so loading
                // the stored values never marks the screen dirty; only a user click does.
                checkinCheckBox.setChecked(fbPostCheckin);
                checkinCheckBox.setOnPreferenceChangeListener(changeListener);
                
                rewardCheckBox.setChecked(fbPostReward);
                rewardCheckBox.setOnPreferenceChangeListener(changeListener);
                
                likeCheckBox.setChecked(fbPostLike);
                likeCheckBox.setOnPreferenceChangeListener(changeListener);
                
                plansCheckBox.setChecked(fbPostPlansToWatch);
                plansCheckBox.setOnPreferenceChangeListener(changeListener);     
            }
        };
        
        // Until onUserAvailable runs, the boxes keep their earlier state; userUnavailable leaves
        // them unchanged.
        UserManager.getUserOutsideOfActivityContext(listener);
    }
     
    @Override
    public void onPause () {
        super.onPause();
        
        // When nothing has changed, no profile update is sent on pause.
        if ( requiresUpdate ) {
            
            final CheckBoxPreference checkinCheckBox = (CheckBoxPreference) this.findPreference("cb_facebook_post_when_checkin");
            final CheckBoxPreference rewardCheckBox = (CheckBoxPreference) this.findPreference("cb_facebook_post_when_redeem_reward");
            final CheckBoxPreference likeCheckBox = (CheckBoxPreference) this.findPreference("cb_facebook_post_when_like");
            final CheckBoxPreference plansCheckBox = (CheckBoxPreference) this.findPreference("cb_facebook_post_when_reminder_set");
            
            // A new UserSettings carries only the four flags set below; its other fields keep
            // whatever defaults the class gives them.
            final UserSettings settings = new UserSettings();
            settings.setFbPostCheckins(checkinCheckBox.isChecked());
            settings.setFbPostRewards(rewardCheckBox.isChecked());
            settings.setFbPostLike(likeCheckBox.isChecked());
            settings.setFbPostPlansToWatch(plansCheckBox.isChecked());
            
            // Update User.
            Gson gson = new Gson();
            String json = gson.toJson(settings, UserSettings.class);
            // The escaped form is only logged; the raw json is what goes to updateProfile.
            String escapedString = StringEscapeUtils.escapeJava(json);
            
            ViggleLog.d(TAG, "gson          == " + json);
            ViggleLog.d(TAG, "escapedString == " + escapedString);

            UserManager.updateProfile("user_settings", json);
        }
    }
    
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {     
            
            // Returning true lets the checkbox accept and keep the new value.
            requiresUpdate = true;
            
            return true;
        }
    };
}
