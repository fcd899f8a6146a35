/*
 * Moves settings left in older SharedPreferences files and keys into the typed preference enums of
 * PreferencesController, removing each old key or file once it has been read.
 * moveOldPrefsToNewPrefs handles device-wide values: it first folds the old user file into
 * USER_JSON, then copies or drops single keys, then folds the bootstrap file into BOOTSTRAP_JSON.
 * moveOldUserPrefsToNewUserPrefs handles per-user values, and most of them move only while
 * AuthenticationController reports a valid session and PerkUserController reports valid user
 * details, since several keys and file names include the user's GUID or display name. Whole files
 * are read through getPreferenceData, which copies every non-null entry into a map and then
 * deletes the XML file under the app's shared_prefs directory, so each file can be read only once.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.PreferencesController.BooleanPreferences;
import com.cydalor.viggle.controller.PreferencesController.LongPreferences;
import com.cydalor.viggle.controller.PreferencesController.StringPreferences;
import com.cydalor.viggle.controller.PreferencesController.UserBooleanPreferences;
import com.cydalor.viggle.controller.PreferencesController.UserIntPreferences;
import com.cydalor.viggle.controller.PreferencesController.UserLongPreferences;
import com.cydalor.viggle.controller.PreferencesController.UserStringPreferences;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.controller.shows.ShowCheckinController;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members and keeps no state of its own, so every call works solely from what is
 * currently stored in the preference files.
 */
public class PreferenceMigrationManager
{
    /**
     * Key names looked up in the old GENERAL_PREFS_1 file; both token entries are removed there by
     * moveOldPrefsToNewPrefs and have no counterpart among the new preferences.
     */
    public static String LOW_TOKEN = "LOW_TOKEN";
    public static String HIGH_TOKEN = "HIGH_TOKEN";

    /**
     * Old key of the first-run flag in GENERAL_PREFS_1; its stored value is carried into
     * BooleanPreferences.IS_FIRST_RUN.
     */
    public static String IS_FIRST_RUN = "isFirstRun";

    /**
     * The Context's package name decides which directory is searched, because file checks and
     * deletes build the path /data/data/<package>/shared_prefs/<name>.xml from it. Each old key
     * goes through the same steps: test that it exists, read it, write it to its new preference,
     * remove it. Since removal comes last, a key already moved is absent on the next call and its
     * block is skipped, so calling this again does not overwrite values written after the first
     * run.
     */
    public static void moveOldPrefsToNewPrefs(Context context)
    {
        // Runs before the key-by-key moves; if USER_PREFS_2 exists it is read and deleted here
        // whether or not it holds a guid entry.
        restoreUserData(context);

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "GENERAL_PREFS_KEY_DEVICE_UUID_3"))
        {
            String deviceUUID = PreferencesManager.getString("GENERAL_PREFS_1", "GENERAL_PREFS_KEY_DEVICE_UUID_3", null, context);
            PreferencesController.StringPreferences.DEVICE_UUID.setValue(context, deviceUUID);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "GENERAL_PREFS_KEY_DEVICE_UUID_3");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "GENERAL_KEY_PREFS_C2DM_REGISTRATION_ID_1"))
        {
            String c2dmRegistrationId = PreferencesManager.getString("GENERAL_PREFS_1", "GENERAL_KEY_PREFS_C2DM_REGISTRATION_ID_1", null, context);
            PreferencesController.StringPreferences.C2DM_REGISTRATION_ID.setValue(context, c2dmRegistrationId);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "GENERAL_KEY_PREFS_C2DM_REGISTRATION_ID_1");
        }

        // The value copied into LAST_LOGGED_USER_ID is the email string stored under user_email in
        // the old profile file.
        if(PreferencesManager.isPrefsKeyContains(context, "PROFILE_INFO_SETTINGS_PREFS_1", "user_email"))
        {
            String lastUserEmail = PreferencesManager.getString("PROFILE_INFO_SETTINGS_PREFS_1", "user_email", null, context);
            PreferencesController.StringPreferences.LAST_LOGGED_USER_ID.setValue(context, lastUserEmail);
            PreferencesManager.remove(context, "PROFILE_INFO_SETTINGS_PREFS_1", "user_email");
        }

        // This setting is not carried over: the old key is removed here, and the copy under the
        // new StringPreferences key is removed further down, so the choice does not survive the
        // migration.
        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "cb_enable_notification_center"))
        {
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "cb_enable_notification_center");
        }        

        // Keys starting with ua_ live in the app's default preference file, named by
        // getDefaultSharedPreferencesName, not in GENERAL_PREFS_1.
        if(PreferencesManager.isPrefsKeyContains(context, getDefaultSharedPreferencesName(context), "ua_last_notification_message_id"))
        {
            String lastNotificationShownMessageId = PreferencesManager.getString(getDefaultSharedPreferencesName(context), "ua_last_notification_message_id", null, context);
            PreferencesController.StringPreferences.UA_LAST_NOTIFICATION_SHOWN_MESSAGE_ID.setValue(context, lastNotificationShownMessageId);
            PreferencesManager.remove(context, getDefaultSharedPreferencesName(context), "ua_last_notification_message_id");
        }

        // HIGH_TOKEN, LOW_TOKEN and the Facebook share token are cleared from GENERAL_PREFS_1 and
        // are not written to any new preference.
        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", HIGH_TOKEN))
        {
            PreferencesManager.getString("GENERAL_PREFS_1", HIGH_TOKEN, null, context);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", HIGH_TOKEN);
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", LOW_TOKEN))
        {
            PreferencesManager.getString("GENERAL_PREFS_1", LOW_TOKEN, null, context);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", LOW_TOKEN);
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "GENERAL_PREFS_KEY_FACEBOOK_SHARE_TOKEN"))
        {
            PreferencesManager.getString("GENERAL_PREFS_1", "GENERAL_PREFS_KEY_FACEBOOK_SHARE_TOKEN", null, context);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "GENERAL_PREFS_KEY_FACEBOOK_SHARE_TOKEN");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", IS_FIRST_RUN))
        {
            boolean isFirstRun = PreferencesManager.getBoolean("GENERAL_PREFS_1", IS_FIRST_RUN, true, context);
            // IS_FIRST_RUN takes whatever value the old file held, so the flag keeps its state
            // across the move.
            PreferencesController.BooleanPreferences.IS_FIRST_RUN.setValue(context, isFirstRun);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", IS_FIRST_RUN);
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "GENERAL_KEY_PREFS_C2DM_REGISTRATION_ID_SYNCED_WITH_SERVER_1"))
        {
            boolean isC2dmRegistrationIdSyncedWithServer = PreferencesManager.getBoolean("GENERAL_PREFS_1", "GENERAL_KEY_PREFS_C2DM_REGISTRATION_ID_SYNCED_WITH_SERVER_1", true, context);
            PreferencesController.BooleanPreferences.C2DM_REGISTRATION_ID_SYNCED_WITH_SERVER.setValue(context, isC2dmRegistrationIdSyncedWithServer);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "GENERAL_KEY_PREFS_C2DM_REGISTRATION_ID_SYNCED_WITH_SERVER_1");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "DONTLETTHISPERSONENTERUNDERANYCONDITIONS"))
        {
            boolean isDontLetThisPersonEnterUntilAnyConditions = PreferencesManager.getBoolean("GENERAL_PREFS_1", "DONTLETTHISPERSONENTERUNDERANYCONDITIONS", false, context);
            PreferencesController.BooleanPreferences.DONT_LET_THIS_PERSON_ENTER_UNDER_ANY_CONDITIONS.setValue(context, isDontLetThisPersonEnterUntilAnyConditions);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "DONTLETTHISPERSONENTERUNDERANYCONDITIONS");
        }

        // The old signed-in flag is cleared here, and BooleanPreferences.IS_USER_SIGNED_IN is
        // deleted at the end of this method, so neither copy of the flag remains afterwards.
        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "GENERAL_PREFS_KEY_IS_USER_SIGNED_IN"))
        {
            PreferencesManager.getBoolean("GENERAL_PREFS_1", "GENERAL_PREFS_KEY_IS_USER_SIGNED_IN", false, context);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "GENERAL_PREFS_KEY_IS_USER_SIGNED_IN");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "GENERAL_PREFS_KEY_LAST_APP_VERSION"))
        {
            int lastAppVersion = PreferencesManager.getInt("GENERAL_PREFS_1", "GENERAL_PREFS_KEY_LAST_APP_VERSION", 0, context);
            PreferencesController.IntPreferences.LAST_APP_VERSION.setValue(context, lastAppVersion);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "GENERAL_PREFS_KEY_LAST_APP_VERSION");
        }

        // Same default-file lookup as the ua_ message id above: the notification count is read
        // from <package>_preferences.
        if(PreferencesManager.isPrefsKeyContains(context, getDefaultSharedPreferencesName(context), "ua_new_notifications_count"))
        {
            int nNotificationsCount = PreferencesManager.getInt(getDefaultSharedPreferencesName(context), "ua_new_notifications_count", 0, context);
            PreferencesController.IntPreferences.UA_NEW_NOTIFICATIONS_COUNT.setValue(context, nNotificationsCount);
            PreferencesManager.remove(context, getDefaultSharedPreferencesName(context), "ua_new_notifications_count");
        }

        // Deletes the copy under the new StringPreferences key, matching the removal of the old
        // GENERAL_PREFS_1 key above.
        if(StringPreferences.CB_ENABLE_NOTIFICATION_CENTER.exists(context))
        {
            StringPreferences.CB_ENABLE_NOTIFICATION_CENTER.delete(context);
        }

        // Bootstrap data is folded in after the single keys; it only reads BOOTSTRAP_PREFS_1 and
        // writes BOOTSTRAP_JSON, which none of the steps above touch, so its position among them
        // does not change the result.
        restoreBootstrapUtilData(context);

        // Deleting here also removes a signed-in flag that was written to the new store before
        // this call, not only the old one.
        if(BooleanPreferences.IS_USER_SIGNED_IN.exists(context))
        {
            BooleanPreferences.IS_USER_SIGNED_IN.delete(context);
        }
    }


    /**
     * Works in two stages: the first moves entries that need no user session and clears old
     * Twitter credentials; the second, guarded by a valid session and valid user details, moves
     * everything tied to the signed-in user. If the guard fails, the guarded old keys stay where
     * they are, so a later call made while the user is signed in can still move them.
     */
    public static void moveOldUserPrefsToNewUserPrefs(Context context)
    {
        // The Twitter auth token and secret are removed from the default file without being
        // copied, so the old Twitter credentials are not carried forward.
        if(PreferencesManager.isPrefsKeyContains(context, getDefaultSharedPreferencesName(context), "twitter_auth_token"))
        {
            PreferencesManager.remove(context, getDefaultSharedPreferencesName(context), "twitter_auth_token");
        }

        if(PreferencesManager.isPrefsKeyContains(context, getDefaultSharedPreferencesName(context), "twitter_auth_secret"))
        {
            PreferencesManager.remove(context, getDefaultSharedPreferencesName(context), "twitter_auth_secret");
        }

        if(PreferencesManager.isPrefsKeyContains(context, getDefaultSharedPreferencesName(context), "twitter_screen_name"))
        {
            String twitterScreenName = PreferencesManager.getString(getDefaultSharedPreferencesName(context), "twitter_screen_name", null, context);
            UserStringPreferences.TWITTER_SCREEN_NAME.setValue(context, twitterScreenName);
            PreferencesManager.remove(context, getDefaultSharedPreferencesName(context), "twitter_screen_name");
        }

        if(PreferencesManager.isPrefsKeyContains(context, getDefaultSharedPreferencesName(context), "twitter_user_id"))
        {
            PreferencesManager.remove(context, getDefaultSharedPreferencesName(context), "twitter_user_id");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "facebook_userName"))
        {
            String facebookUserName = PreferencesManager.getString("GENERAL_PREFS_1", "facebook_userName", null, context);
            UserStringPreferences.FACEBOOK_USERNAME.setValue(context, facebookUserName);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "facebook_userName");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "cb_notify_on_switch_channels_b4_checkins"))
        {
            String cbNotifyB4Checkin = PreferencesManager.getString("GENERAL_PREFS_1", "cb_notify_on_switch_channels_b4_checkins", null, context);
            UserStringPreferences.CB_NOTIFY_ON_SWITCH_CHANNELS_B4_CHECKINS.setValue(context, cbNotifyB4Checkin);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "cb_notify_on_switch_channels_b4_checkins");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "cb_notify_on_app_exit"))
        {
            String cbNotifyOnAppExit = PreferencesManager.getString("GENERAL_PREFS_1", "cb_notify_on_app_exit", null, context);
            UserStringPreferences.CB_NOTIFY_ON_APP_EXIT.setValue(context, cbNotifyOnAppExit);
            PreferencesManager.remove(context, "GENERAL_PREFS_1", "cb_notify_on_app_exit");
        }

        // last_points_earned_or_redeemed and last_action_on_show are separate old preference
        // files; single keys are removed from them here, and the files themselves are not deleted
        // by this method.
        if(PreferencesManager.isPrefsKeyContains(context, "last_points_earned_or_redeemed", "last_points_earned_or_redeemed_details"))
        {
            String lastPointsEarnedOrRedeemedDetails = PreferencesManager.getString("last_points_earned_or_redeemed", "last_points_earned_or_redeemed_details", null);
            UserStringPreferences.LAST_POINTS_EARNED_OR_REDEEMED_DETAILS.setValue(context, lastPointsEarnedOrRedeemedDetails);
            PreferencesManager.remove(context, "last_points_earned_or_redeemed", "last_points_earned_or_redeemed_details");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "last_action_on_show", "last_action_show_image"))
        {
            String lastActionShowImage = PreferencesManager.getString("last_action_on_show", "last_action_show_image", null);
            UserStringPreferences.LAST_ACTION_SHOW_IMAGE.setValue(context, lastActionShowImage);
            PreferencesManager.remove(context, "last_action_on_show", "last_action_show_image");
        }

        if(PreferencesManager.isPrefsKeyContains(context, "last_action_on_show", "last_action_album_images"))
        {
            String lastActionAlbumImage = PreferencesManager.getString("last_action_on_show", "last_action_album_images", null);
            UserStringPreferences.LAST_ACTION_ALBUM_IMAGE.setValue(context, lastActionAlbumImage);
            PreferencesManager.remove(context, "last_action_on_show", "last_action_album_images");
        }

        // The old key embeds the user's GUID, e.g. a GUID of abc123 gives
        // CURRENT_CHECKED_IN_SHOW_PROGRAM_ID_KEY_abc123, so only the entry of the user
        // PerkUserController currently reports is found; entries keyed by other GUIDs stay in
        // GENERAL_PREFS_1.
        String currentCheckedInProgramDetailsKey = "CURRENT_CHECKED_IN_SHOW_PROGRAM_ID_KEY_" + PerkUserController.INSTANCE.getViggleGUID(context);
        if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", currentCheckedInProgramDetailsKey))
        {
            String currentCheckedInShowDetails = PreferencesManager.getString("GENERAL_PREFS_1", currentCheckedInProgramDetailsKey, null);
            // The stored show details pass through ShowCheckinController before being saved as
            // LAST_CHECKED_IN_SHOW_DETAILS, the same conversion applied to
            // CURRENT_CHECKED_IN_SHOW_DETAILS_KEY below.
            UserStringPreferences.LAST_CHECKED_IN_SHOW_DETAILS.setValue(context, ShowCheckinController.INSTANCE.getLastCheckedInShowDetailsFromShowDetailsAndUpdatePreferences(currentCheckedInShowDetails));
            PreferencesManager.remove(context, "GENERAL_PREFS_1", currentCheckedInProgramDetailsKey);
        }

        // Both checks must pass; otherwise none of the guarded moves and deletes below run and
        // their old keys are left in place.
        if(AuthenticationController.INSTANCE.isAuthenticationSessionValid(context) && PerkUserController.INSTANCE.areUserDetailsValid(context))
        {
            String currentCheckedInShowDetailsKey = UserStringPreferences.CURRENT_CHECKED_IN_SHOW_DETAILS_KEY.getValue(context);
            // TextUtils.isEmpty is true for both null and the empty string, so a missing or blank
            // value skips the conversion and also leaves the key undeleted.
            if(!TextUtils.isEmpty(currentCheckedInShowDetailsKey))
            {
                String lastCheckedInShowDetails = ShowCheckinController.INSTANCE.getLastCheckedInShowDetailsFromShowDetailsAndUpdatePreferences(currentCheckedInShowDetailsKey);

                UserStringPreferences.LAST_CHECKED_IN_SHOW_DETAILS.setValue(context, lastCheckedInShowDetails);
                UserStringPreferences.CURRENT_CHECKED_IN_SHOW_DETAILS_KEY.delete(context);
            }

            // The provider name is dropped rather than copied, while the zip code below is kept in
            // TV_PROVIDER_ZIPCODE.
            if(PreferencesManager.isPrefsKeyContains(context, getDefaultSharedPreferencesName(context), "tv_provider_name"))
            {
                PreferencesManager.getString(getDefaultSharedPreferencesName(context), "tv_provider_name", null);
                PreferencesManager.remove(context, getDefaultSharedPreferencesName(context), "tv_provider_name");
            }

            if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "tv_provider_zipcode"))
            {
                String tvProviderZipCode = PreferencesManager.getString("GENERAL_PREFS_1", "tv_provider_zipcode", null);
                UserStringPreferences.TV_PROVIDER_ZIPCODE.setValue(context, tvProviderZipCode);
                PreferencesManager.remove(context, "GENERAL_PREFS_1", "tv_provider_zipcode");
            }

            // Reminders sit in a file per user, named REMINDERS_PREFS_1 directly followed by the
            // GUID, e.g. REMINDERS_PREFS_1abc123 with no separator. Gson turns the whole file into
            // one JSON object, so each old reminder key becomes a field holding its stored value.
            String reminderdPrefsName = "REMINDERS_PREFS_1" + PerkUserController.INSTANCE.getViggleGUID(context);
            Map<String, Object> reminders = getPreferenceData(context, reminderdPrefsName);
            // null means the file did not exist; an existing but empty file yields an empty map
            // and is saved as the JSON text {}.
            if (reminders != null)
            {
                String remindersJSON = new Gson().toJson(reminders);
                UserStringPreferences.SHOW_REMINDERS.setValue(context, remindersJSON);
                // Built with the same rule as isFileExists and deletePreference, so it names the
                // same XML file that getPreferenceData read.
                String remindersPrefsPath = "/data/data/" + context.getPackageName() + "/shared_prefs/" + reminderdPrefsName + ".xml";
                File userPrefsFile = new File(remindersPrefsPath);
                userPrefsFile.delete();
            }

            if(PreferencesManager.isPrefsKeyContains(context, "last_points_earned_or_redeemed", "read_last_points_earned"))
            {
                boolean readLastPointsEarned = PreferencesManager.getBoolean("last_points_earned_or_redeemed", "read_last_points_earned", true);
                UserBooleanPreferences.LAST_POINTS_EARNED.setValue(context, readLastPointsEarned);
                PreferencesManager.remove(context, "last_points_earned_or_redeemed", "read_last_points_earned");
            }

            if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "share_facebook_enabled"))
            {
                boolean isShareFacebookEnabled = PreferencesManager.getBoolean("GENERAL_PREFS_1", "share_facebook_enabled", false);
                UserBooleanPreferences.SHARE_FACEBOOK_ENABLED.setValue(context, isShareFacebookEnabled);
                PreferencesManager.remove(context, "GENERAL_PREFS_1", "share_facebook_enabled");
            }

            if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "share_twitter_enabled"))
            {
                boolean isShareTwitterEnabled = PreferencesManager.getBoolean("GENERAL_PREFS_1", "share_twitter_enabled", false);
                UserBooleanPreferences.SHARE_TWITTER_ENABLED.setValue(context, isShareTwitterEnabled);
                PreferencesManager.remove(context, "GENERAL_PREFS_1", "share_twitter_enabled");
            }

            if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", "is_action_bar_sequence_shown"))
            {
                boolean isActionBarSequenceShown = PreferencesManager.getBoolean("GENERAL_PREFS_1", "is_action_bar_sequence_shown", true);
                UserBooleanPreferences.IS_ACTION_BAR_SEQUENCE_SHOWN.setValue(context, isActionBarSequenceShown);
                PreferencesManager.remove(context, "GENERAL_PREFS_1", "is_action_bar_sequence_shown");
            }

            if(PreferencesManager.isPrefsKeyContains(context, "last_action_on_show", "last_action_type"))
            {
                int lastActionOnShowType = PreferencesManager.getInt("last_action_on_show", "last_action_type", 0);
                UserIntPreferences.LAST_ACTION_TYPE.setValue(context, lastActionOnShowType);
                PreferencesManager.remove(context, "last_action_on_show", "last_action_type");
            }

            if(PreferencesManager.isPrefsKeyContains(context, "last_action_on_show", "points"))
            {
                int lastActionOnShowPoints = PreferencesManager.getInt("last_action_on_show", "points", 0);
                UserIntPreferences.USER_POINTS.setValue(context, lastActionOnShowPoints);
                PreferencesManager.remove(context, "last_action_on_show", "points");
            }

            // This key uses the display name rather than the GUID: a display name of abc gives
            // alert_time_in_minutes_abc, so the old value is found only while PerkUserController
            // returns the same display name it was saved under.
            String userAlertTimeInMinutesKey = "alert_time_in_minutes_" + PerkUserController.INSTANCE.getDisplayName(context);
            if(PreferencesManager.isPrefsKeyContains(context, "GENERAL_PREFS_1", userAlertTimeInMinutesKey))
            {
                int alertTimeInMinutes = PreferencesManager.getInt("GENERAL_PREFS_1", userAlertTimeInMinutesKey, 0);
                UserIntPreferences.ALERT_TIME_IN_MINUTES.setValue(context, alertTimeInMinutes);
                PreferencesManager.remove(context, "GENERAL_PREFS_1", userAlertTimeInMinutesKey);
            }

            if(PreferencesManager.isPrefsKeyContains(context, "last_points_earned_or_redeemed", "last_points_earned_or_redeemed_time_stamp"))
            {
                long lastPointsEarnedTimeStamp = PreferencesManager.getLong("last_points_earned_or_redeemed", "last_points_earned_or_redeemed_time_stamp", 0L);
                UserLongPreferences.LAST_POINTS_EARNED_OR_REDEEMED_TIME_STAMP.setValue(context, lastPointsEarnedTimeStamp);
                PreferencesManager.remove(context, "last_points_earned_or_redeemed", "last_points_earned_or_redeemed_time_stamp");
            }

            // The redeemed-reward time stamp is removed without being written to any new
            // preference.
            if(PreferencesManager.isPrefsKeyContains(context, "last_action_on_show", "last_reward_redeemed_time_stamp"))
            {
                PreferencesManager.getLong("last_action_on_show", "last_reward_redeemed_time_stamp", 0L);
                PreferencesManager.remove(context, "last_action_on_show", "last_reward_redeemed_time_stamp");
            }

            if(PreferencesManager.isPrefsKeyContains(context, "last_action_on_show", "last_action_time_stamp"))
            {
                long lastActionTimeStamp = PreferencesManager.getLong("last_action_on_show", "last_action_time_stamp", 0L);
                UserLongPreferences.LAST_ACTION_ON_SHOW_TIME_STAMP.setValue(context, lastActionTimeStamp);
                PreferencesManager.remove(context, "last_action_on_show", "last_action_time_stamp");
            }

            if(PreferencesManager.isPrefsKeyContains(context, getDefaultSharedPreferencesName(context), "twitter_user_id"))
            {
                long twitterUserId = PreferencesManager.getLong(getDefaultSharedPreferencesName(context), "twitter_user_id", 0L);
                UserLongPreferences.TWITTER_USER_ID.setValue(context, twitterUserId);
                PreferencesManager.remove(context, getDefaultSharedPreferencesName(context), "twitter_user_id");
            }

            // Music entries, both this old key and the music-related keys of the new user store
            // below, are removed outright with no copy.
            if(PreferencesManager.isPrefsKeyContains(context, "last_action_on_music", "last_action_time_stamp"))
            {
                PreferencesManager.remove(context, "last_action_on_music", "last_action_time_stamp");
            }

            if(UserStringPreferences.SHARED_PREF_KET_LAST_ACTION_ALBUM_IMAGE.exists(context))
            {                
                UserStringPreferences.SHARED_PREF_KET_LAST_ACTION_ALBUM_IMAGE.delete(context);
            }

            // The old generic last-action time stamp is carried over as the show time stamp.
            if(UserLongPreferences.LAST_ACTION_TIME_STAMP.exists(context))
            {
                long lastActionTimeStamp = UserLongPreferences.LAST_ACTION_TIME_STAMP.getValue(context);
                // Only a positive value is copied, so a stored 0 or negative stamp never replaces
                // LAST_ACTION_ON_SHOW_TIME_STAMP; e.g. a 0 here leaves the value moved from
                // last_action_time_stamp above untouched. The old key is deleted in either case.
                if(lastActionTimeStamp > 0)
                {
                    UserLongPreferences.LAST_ACTION_ON_SHOW_TIME_STAMP.setValue(context, lastActionTimeStamp);
                }

                UserLongPreferences.LAST_ACTION_TIME_STAMP.delete(context);
            }

            if(UserLongPreferences.LAST_ACTION_MUSIC_TIME_STAMP.exists(context))
            {
                UserLongPreferences.LAST_ACTION_MUSIC_TIME_STAMP.delete(context);
            }

            if(UserStringPreferences.TWITTER_AUTH_SECRET.exists(context))
            {
                UserStringPreferences.TWITTER_AUTH_SECRET.delete(context);
            }

            if(UserStringPreferences.TWITTER_AUTH_TOKEN.exists(context))
            {
                UserStringPreferences.TWITTER_AUTH_TOKEN.delete(context);
            }

            if(UserLongPreferences.TWITTER_USER_ID.exists(context))
            {
                UserLongPreferences.TWITTER_USER_ID.delete(context);
            }

            if(UserBooleanPreferences.SHOULD_SHOW_MUSIC_OVERLAY.exists(context))
            {
                UserBooleanPreferences.SHOULD_SHOW_MUSIC_OVERLAY.delete(context);
            }

            if(UserStringPreferences.LAST_CHECKED_IN_SONG_DATA.exists(context))
            {
                UserStringPreferences.LAST_CHECKED_IN_SONG_DATA.delete(context);
            }

            if(UserStringPreferences.LAST_ACTION_ALBUM_IMAGE.exists(context))
            {
                UserStringPreferences.LAST_ACTION_ALBUM_IMAGE.delete(context);
            }

            if(UserLongPreferences.LAST_ACTION_ON_MUSIC_TIME_STAMP.exists(context))
            {
                UserLongPreferences.LAST_ACTION_ON_MUSIC_TIME_STAMP.delete(context);
            }

            // The version settings are cleared from the new store only inside the user guard, so
            // they stay in place while no valid session exists.
            if(StringPreferences.VERSION_SETTINGS_JSON.exists(context))
            {
                StringPreferences.VERSION_SETTINGS_JSON.delete(context);
            }

            if(LongPreferences.LAST_TIME_VERSION_SETTINGS_UPDATED.exists(context))
            {
                LongPreferences.LAST_TIME_VERSION_SETTINGS_UPDATED.delete(context);
            }
        }
    }

    /**
     * Writes BOOTSTRAP_JSON only when BOOTSTRAP_PREFS_1 exists; an absent file leaves any existing
     * BOOTSTRAP_JSON unchanged. Because getPreferenceData deletes the file, a second call finds
     * nothing and does not overwrite the value written by the first.
     */
    private static void restoreBootstrapUtilData(Context context)
    {
        Map<String, Object> bootstrapData = getPreferenceData(context, "BOOTSTRAP_PREFS_1");
        if (bootstrapData != null)
        {
            String bootstapJSON = new Gson().toJson(bootstrapData);
            StringPreferences.BOOTSTRAP_JSON.setValue(context, bootstapJSON);
        }
    }

    /**
     * Gson serializes the map as one flat JSON object, so each entry of USER_PREFS_2 becomes a
     * field of USER_JSON with its stored value.
     */
    private static void restoreUserData(Context context)
    {
        Map<String, Object> userData = getPreferenceData(context, "USER_PREFS_2");
        // User data is migrated only when the old file has a "guid" entry. getPreferenceData has
        // already deleted the file whenever it existed, so a file without "guid" is
        // dropped without being copied.
        if (userData != null && userData.containsKey("guid"))
        {
            String userJSON = new Gson().toJson(userData);
            // userJSON was already produced above, so taking guid out of the map here does not
            // remove it from the value stored as USER_JSON.
            userData.remove("guid");
            StringPreferences.USER_JSON.setValue(context, userJSON);
        }
    }

    /**
     * Reads all non-null entries of the given preferences file and deletes the file.
     * Returns null when the file doesn't exist.
     */
    private static Map<String, Object> getPreferenceData(Context context, String nameOfPreference)
    {
        SharedPreferences sp = getSharedPreferences(context, nameOfPreference);
        Map<String, Object> preferenceData = null;
        if (sp != null)
        {
            preferenceData = new HashMap<String, Object>();
            // Entries with null values are skipped, so the returned map, and any JSON built from
            // it, has no null fields.
            for (Map.Entry<String, ?> entry : sp.getAll().entrySet())
            {
                if (entry.getValue() != null)
                {
                    preferenceData.put(entry.getKey(), entry.getValue());
                }
            }
            // Deletion follows the copy and happens only when the file existed; afterwards
            // getSharedPreferences returns null for this name, so the data can be collected once
            // per file.
            deletePreference(context, nameOfPreference);
        }
        return preferenceData;
    }

    /**
     * The file is checked first because Context.getSharedPreferences hands back a usable
     * preferences object even when no file exists; returning null lets callers tell a missing file
     * from an empty one.
     */
    private static SharedPreferences getSharedPreferences(Context context, String nameOfPreferences)
    {
        if (isFileExists(context, nameOfPreferences))
        {
            return context.getSharedPreferences(nameOfPreferences, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Takes the bare file name without .xml. File.delete signals failure only by returning false,
     * which is ignored here, so deleting a missing file is not treated as an error.
     */
    public static void deletePreference(Context context, String nameOfPreferences)
    {
        String userPrefsPath = "/data/data/" + context.getPackageName() + "/shared_prefs/" + nameOfPreferences + ".xml";

        File userPrefsFile = new File(userPrefsPath);
        // The file is removed at once, so a later call in the same process no longer finds it
        // through isFileExists.
        userPrefsFile.delete();
    }

    /**
     * Uses the same path rule as deletePreference, so existence is judged on the XML file itself,
     * e.g. name BOOTSTRAP_PREFS_1 in package com.example.app checks
     * /data/data/com.example.app/shared_prefs/BOOTSTRAP_PREFS_1.xml.
     */
    private static boolean isFileExists(Context context, String name)
    {
        String path = "/data/data/" + context.getPackageName() + "/shared_prefs/" + name + ".xml";
        File file = new File(path);
        return file.exists();
    }

    /**
     * Reproduces the file name Android gives the default shared preferences, the package name plus
     * _preferences, e.g. com.example.app_preferences; the ua_, twitter_ and tv_provider_name keys
     * are looked up there.
     */
    private static String getDefaultSharedPreferencesName(Context context)
    {
        return context.getPackageName() + "_preferences";
    }
}
