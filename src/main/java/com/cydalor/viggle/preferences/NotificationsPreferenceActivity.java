/*
 * Edits notification settings that are kept partly on the device and partly on the server. On
 * resume, four checkboxes and the alert-time list are filled from AppNotificationSettingsUtil, and
 * the set-reminders box is filled from the fetched user's notify_show_reminder flag. onPause
 * writes every checkbox back to local storage. The alert time is saved as soon as it changes. The
 * set-reminders flag reaches the server only through sendRequest when back is pressed. The cached
 * user is cleared on create and again after a successful update.
 */
package com.cydalor.viggle.preferences;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.cydalor.viggle.R;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.User;
import com.cydalor.viggle.util.ApiDownloadManager;
import com.cydalor.viggle.util.AppNotificationSettingsUtil;
import com.cydalor.viggle.util.BootstrapUtil;
import com.cydalor.viggle.util.UserManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Communication Preferences screen
 *  
 */

public class NotificationsPreferenceActivity extends PreferenceActivity {

    /**
     * Lets only the first user callback in this activity's life set the set-reminders box, so
     * later resumes keep the user's unsent choice instead of the cached user's older value.
     */
    private boolean setRemindersLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.notifications_preferences);
        getListView().setCacheColorHint(Color.TRANSPARENT);     
        
        // We need to refresh the user anytime we leave this activity. Do so at
        // the start.
        UserManager.clearUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        final CheckBoxPreference reminderOnCheckBox = (CheckBoxPreference) this.findPreference("cb_reminder_upcoming_shows");        
        // The boxes stored on the device are reloaded from saved values on every resume.
        reminderOnCheckBox.setChecked(AppNotificationSettingsUtil.getReminderOnForUpcomingShows(this));       
        
        // userUnavailable leaves the set-reminders box in its current state.
        UserManager.getUser(this, new UserListener() {
            @Override
            public void userUnavailable() {
                // Noop
            }
            
            @Override
            public void onUserAvailable(User user) {
                if (setRemindersLoaded) {
                    return;
                }
                setRemindersLoaded = true;
                final CheckBoxPreference checkBoxPreference = (CheckBoxPreference) NotificationsPreferenceActivity.this.findPreference("cb_notify_on_set_reminders");
        
                // Only a non-blank flag is compared: "Y" or "y" checks the box, any other text
                // such as "N" clears it, and a null user or a blank flag also clears it.
                if ( user != null && StringUtils.isNotBlank(user.getNotifyShowReminder())) {
                    checkBoxPreference.setChecked(StringUtils.equalsIgnoreCase(user.getNotifyShowReminder(), "Y"));
                } else {
                    checkBoxPreference.setChecked(false);
                }                         
            }            
        } );
        
        final CheckBoxPreference likeShowCheckBox = (CheckBoxPreference) this.findPreference("cb_notify_on_like_show");        
        likeShowCheckBox.setChecked(AppNotificationSettingsUtil.getNotifyOnLikeShow(this));
        
        final CheckBoxPreference switchChannelsCheckBox = (CheckBoxPreference) this.findPreference("cb_notify_on_switch_channels_b4_checkins");
        switchChannelsCheckBox.setChecked(AppNotificationSettingsUtil.getNotifyOnSwitchChannelBeforeCheckins(this));
        
        final CheckBoxPreference leavingViggleCheckBox = (CheckBoxPreference) this.findPreference("cb_notify_on_leaving_viggle");
        leavingViggleCheckBox.setChecked(AppNotificationSettingsUtil.getNotifyOnSLeavingViggle(this));
        
        // The title shows the chosen value and the summary shows the fixed label, the same layout
        // AwesomePreferenceChangeListener gives a non-blank pick.
        ListPreference alertTime = (ListPreference) this.findPreference("alert_time_in_minutes");
        alertTime.setOnPreferenceChangeListener(new AlertTimeChangeListener("Alert Time"));
        int numMinutes = AppNotificationSettingsUtil.getAlertTimeInMinutes(this);        
        String alertStr = AppNotificationSettingsUtil.getAlertMinutesStringFromInteger(numMinutes);
        // The label made from the stored minutes must be one of the list's entry values for
        // findIndexOfValue to give a real position.
        int index = alertTime.findIndexOfValue(alertStr);
        alertTime.setValueIndex(index);
        alertTime.setTitle(alertStr);
        alertTime.setSummary("Alert Time");        
    }

    @Override
    public void onPause() {
        super.onPause();

        final CheckBoxPreference reminderOnCheckBox = (CheckBoxPreference) this.findPreference("cb_reminder_upcoming_shows");
        AppNotificationSettingsUtil.setReminderOnForUpcomingShows(this, reminderOnCheckBox.isChecked());        
        
        // This stores the set-reminders state on the device, separately from the server copy that
        // sendRequest sends.
        final CheckBoxPreference setRemindersCheckBox = (CheckBoxPreference) this.findPreference("cb_notify_on_set_reminders");
        AppNotificationSettingsUtil.setNotifyOnSetReminders(this, setRemindersCheckBox.isChecked());
        
        final CheckBoxPreference likeShowCheckBox = (CheckBoxPreference) this.findPreference("cb_notify_on_like_show");
        AppNotificationSettingsUtil.setNotifyOnLikeShow(this, likeShowCheckBox.isChecked());
        
        final CheckBoxPreference switchChannelsCheckBox = (CheckBoxPreference) this.findPreference("cb_notify_on_switch_channels_b4_checkins");
        AppNotificationSettingsUtil.setNotifyOnSwitchChannelBeforeCheckins(this, switchChannelsCheckBox.isChecked());
        
        final CheckBoxPreference leavingViggleCheckBox = (CheckBoxPreference) this.findPreference("cb_notify_on_leaving_viggle");
        AppNotificationSettingsUtil.setNotifyOnSLeavingViggle(this, leavingViggleCheckBox.isChecked());            
    }
    
    /**
     * Sends the set-reminders box as "Y" or "N" in notify_show_reminder to the update-profile URL;
     * NotificationsApiListener clears the cached user on success and shows a toast on error.
     */
    private void sendRequest() {
        final CheckBoxPreference setRemindersCheckBox = (CheckBoxPreference) this.findPreference("cb_notify_on_set_reminders");        
        String notifyValue = setRemindersCheckBox.isChecked() ? "Y" : "N";
        
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setRequestUrl(BootstrapUtil.getUpdateProfileURL());
        apiRequest.getParams().put("notify_show_reminder", notifyValue);
        ApiDownloadManager.scheduleApiRequest(apiRequest, new NotificationsApiListener());
    }
    
    private class AlertTimeChangeListener extends AwesomePreferenceChangeListener {
        
        public AlertTimeChangeListener(String fieldName) {
            super(fieldName);
        }
        
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The parent call swaps the title and summary; its result is ignored because this
            // listener always accepts the change.
            super.onPreferenceChange(preference, newValue);
            
            ListPreference listPreference = (ListPreference) preference;  
            // newValue is the chosen entry value, and its position selects the matching minute
            // count, so the list entries and the util's minute list must be in the same order; the
            // minutes are saved right away instead of waiting for onPause.
            int position = listPreference.findIndexOfValue(newValue.toString());    
            Integer minutes = AppNotificationSettingsUtil.getAlertMinutesIntegerAtListIndex(position);
            AppNotificationSettingsUtil.setAlertTimeInMinutes(getApplicationContext(), minutes);
            
            return true;  
        }
    }
    
    @Override
    public void onBackPressed() {
        // The request is scheduled before super finishes the activity; only a back press sends the
        // set-reminders flag to the server.
        sendRequest();
        super.onBackPressed();
    }
    
}
