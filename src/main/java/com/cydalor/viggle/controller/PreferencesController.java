package com.cydalor.viggle.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydalor.viggle.util.ViggleLog;

import java.io.File;
import java.util.Locale;

/**
 * Centralized maintenance of all Sharedpreferences.
 * There are ENUMS declared for different types of Preferences data type and its declares.
 */
public class PreferencesController {

    /**
     * Enum to handle Boolean Preferences.
     */
    public enum BooleanPreferences {
        /**
         * Indicates first time application start up
         */
        IS_FIRST_RUN("device_prefs", true),
        DONT_LET_THIS_PERSON_ENTER_UNDER_ANY_CONDITIONS("device_prefs", false),
        C2DM_REGISTRATION_ID_SYNCED_WITH_SERVER("device_prefs", true),
        /**
         * Deprecated constants still name keys that may exist on disk. Removing or renaming one
         * orphans its stored value.
         */
        @Deprecated
        IS_USER_SIGNED_IN("device_prefs", false)
        ;

        /**
         * Every constant here uses "device_prefs", a single file that is not tied to any user
         * account.
         */
        private final String mPreferenceFileName;
        /**
         * Returned by getValue when the key is absent. exists() is the only way to tell a stored
         * value from this default.
         */
        private final boolean mDefaultValue;

        BooleanPreferences(String preferenceFileName, boolean defaultValue) {
            mPreferenceFileName = preferenceFileName;
            mDefaultValue = defaultValue;
        }

        /**
         * This method check if preference exists.
         *
         * @param context     calling activity reference
         * @return true if exists else false
         */
        public boolean exists(Context context) {
            // The key is the constant name lowercased, for example IS_FIRST_RUN becomes
            // "is_first_run". Locale.ENGLISH fixes the mapping; under a Turkish default locale "I"
            // would lower to a dotless i and the key would differ.
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            // A file that has never been written reads as empty, so this returns false rather than
            // failing.
            return preferences != null && preferences.contains(name().toLowerCase(Locale.ENGLISH));
        }

        /**
         * This method gets the data in boolean format.
         *
         * @param context     calling activity reference
         * @return Boolean response with default key value if not exist
         */
        public boolean getValue(Context context) {
            // A missing key yields mDefaultValue, for example IS_FIRST_RUN reads true until
            // something is stored.
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).getBoolean(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        /**
         * This method saves the data in preference
         *
         * @param context     calling activity reference
         * @param bValueToSet boolean value to set
         */
        public void setValue(Context context, boolean bValueToSet) {
            // Each call opens its own editor for one key, so two setValue calls are two separate
            // writes.
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            editor.putBoolean(name().toLowerCase(Locale.ENGLISH), bValueToSet);
            // apply() updates the in-memory map at once and writes to disk in the background
            // without reporting failure. A following getValue already sees the new value.
            editor.apply();
        }

        /**
         * After removal getValue returns the default again and exists() returns false.
         */
        public void delete(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            editor.remove(name().toLowerCase(Locale.ENGLISH));
            editor.apply();
        }
    }

    public static void deleteUserLoginSharedPreferences(Context context) {
        // The file name must match "user_login_prefs", the file used by USER_JSON and
        // FACEBOOK_SHARE_TOKEN.
        context.getSharedPreferences("user_login_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        String filePath = context.getFilesDir().getParent() + "/shared_prefs/" + "user_login_prefs" + ".xml";
        File file = new File(filePath);
        // The boolean result is ignored, so a missing or undeletable file goes unreported.
        file.delete();
    }

    /**
     * Enum to handle String Preferences
     *
     */
    public enum StringPreferences {
        /**
         * All string defaults are null, so getValue returns null for a missing key and callers
         * must handle that.
         */
        PERK_VIGGLE_API_BASE_URL("device_prefs", null),
        PERK_SEARCH_API_BASE_URL("device_prefs", null),
        /**
         * Custom VApp URL
         */
        CUSTOM_VAPP_URL("device_prefs", null),
        /**
         * Unique device id
         */
        DEVICE_UUID("device_prefs", null),
        /**
         * Device Registration for C2DM id (GCM).
         */
        C2DM_REGISTRATION_ID("device_prefs", null),
        /**
         * Bootstrap json
         */
        BOOTSTRAP_JSON("device_prefs", null),
        SETTINGS_JSON("device_prefs", null),
        @Deprecated
        VERSION_SETTINGS_JSON("device_prefs", null),
        /**
         * Last logged userId
         */
        LAST_LOGGED_USER_ID("device_prefs", null),
        @Deprecated
        CB_ENABLE_NOTIFICATION_CENTER("device_prefs", null),
        /**
         * Message id of the last shown notification
         */
        UA_LAST_NOTIFICATION_SHOWN_MESSAGE_ID("device_prefs", null),

        /**
         * Holds json string for custom_ads_1
         */
         CUSTOM_ADS_1_JSON("device_prefs", null),

        /**
         * Holds json string for the logged user
         */
        USER_JSON("user_login_prefs", null),

        /**
         * These two live in "user_login_prefs", not "device_prefs", so they are the entries held
         * in the file named by deleteUserLoginSharedPreferences.
         */
        FACEBOOK_SHARE_TOKEN("user_login_prefs",null);

        private final String mPreferenceFileName;
        private final String mDefaultValue;

        StringPreferences(String fileName, String value) {
            mPreferenceFileName = fileName;
            mDefaultValue = value;
        }

        /**
         * This method check if preference exists.
         *
         * @param context     calling activity reference
         * @return true if exists else false
         */
        public boolean exists(Context context) {
            // Unlike the boolean and long variants, this does not null-check the SharedPreferences
            // object.
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).contains(name().toLowerCase(Locale.ENGLISH));
        }

        /**
         * This method gets the string data.
         *
         * @param context     calling activity reference
         * @return String value with default key value if not exist
         */
        public String getValue(Context context) {
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).getString(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        /**
         * This method saves the string type data into preferences.
         *
         * @param context     calling activity reference
         * @param sValueToSet String data to put
         */
        public void setValue(Context context, String sValueToSet) {
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            editor.putString(name().toLowerCase(Locale.ENGLISH), sValueToSet);
            editor.apply();
        }

        public void delete(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            editor.remove(name().toLowerCase(Locale.ENGLISH));
            editor.apply();
        }

    }

    /**
     * Enum to handle Long Preferences
     *
     */
    public enum LongPreferences {
        /**
         * Setting prefs update time millis.
         */
        LAST_TIME_SETTINGS_UPDATED("device_prefs", 0),
        /**
         * Version settings time in millis for last update.
         */
        @Deprecated
        LAST_TIME_VERSION_SETTINGS_UPDATED("device_prefs", 0),

        COUNTDOWNTIMER_TIME_REMAINING("device_prefs", 0);

        /**
         * A missing key reads as 0. exists() separates that from a stored zero.
         */
        private final String mPreferenceFileName;
        private final long mDefaultValue;

        LongPreferences(String preferencesFileName, long defaultValue) {
            this.mPreferenceFileName = preferencesFileName;
            this.mDefaultValue = defaultValue;
        }

        /**
         * This method check if preference exists.
         *
         * @param context     calling activity reference
         * @return true if exists else false
         */
        public boolean exists(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE);
            return preferences != null && preferences.contains(name().toLowerCase(Locale.ENGLISH));
        }

        /**
         * This method get the long value.
         *
         * @param context     calling activity reference
         * @return Long value of the key, if not exist then supplied value
         */
        public long getValue(Context context) {
            // For example, LAST_TIME_SETTINGS_UPDATED reads 0 until it is first saved.
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).getLong(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        /**
         * This method saves the long value.
         *
         * @param context     calling activity reference
         * @param lValueToSet long value to save
         */
        public void setValue(Context context, long lValueToSet) {
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            editor.putLong(name().toLowerCase(Locale.ENGLISH), lValueToSet);
            editor.apply();
        }

        public void delete(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            editor.remove(name().toLowerCase(Locale.ENGLISH));
            editor.apply();
        }
    }

    /**
     * Enum to handle Integer Preferences.
     *
     */
    public enum IntPreferences {
        /**
         * Ints offer only get and set, with no exists() or delete(). A stored 0 therefore cannot
         * be told apart from a missing key through this enum.
         */
        LAST_APP_VERSION("device_prefs", 0),
        UA_NEW_NOTIFICATIONS_COUNT("device_prefs", 0);        ;

        private final String mPreferenceFileName;

        private final int mDefaultValue;

        IntPreferences(String preferenceFileName, int defaultValue) {
            mPreferenceFileName = preferenceFileName;
            mDefaultValue = defaultValue;
        }

        /**
         * This method gets the int value.
         *
         * @param context     calling activity reference
         * @return int value of the key, if not exist then supplied default value
         */
        public int getValue(Context context) {
            return context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).getInt(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        /**
         * This method saves the int value.
         *
         * @param context     calling activity reference
         * @param iValueToSet int value to save
         */
        public void setValue(Context context, int iValueToSet) {
            SharedPreferences.Editor editor = context.getSharedPreferences(mPreferenceFileName, Context.MODE_PRIVATE).edit();
            editor.putInt(name().toLowerCase(Locale.ENGLISH), iValueToSet);
            editor.apply();
        }

    }

    /**
     * Enum to handle User specific values storage
     *
     */

    public enum UserIntPreferences {
        LAST_ACTION_TYPE(0),
        USER_POINTS(0),
        ALERT_TIME_IN_MINUTES(0);

        /**
         * There is no file name field. The file is chosen on each call from the current user id.
         */
        private final int mDefaultValue;

        UserIntPreferences(int iDefaultValue) {
            mDefaultValue = iDefaultValue;
        }

        /**
         * This method gets the int value.
         *
         * @param context calling activity reference
         * @return int value of the key, if not exist then supplied default value
         */
        public int getValue(Context context) {

            // The user id is looked up on every call, so each user id has its own file and a
            // change of user takes effect on the next access.
            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            // With no user id, getters return the default, exists() returns false, and setters and
            // deletes only log. A value written before a user id is available is lost without any
            // signal to the caller.
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while getting value of user setting");
                return mDefaultValue;
            }
            return context.getSharedPreferences(sUserid,Context.MODE_PRIVATE).getInt(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        /**
         * This method saves the int value.
         *
         * @param context       calling activity reference
         * @param iValueToSet   int value to save
         */
        public void setValue(Context context,int iValueToSet){

            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while saving value of user setting");
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sUserid, Context.MODE_PRIVATE).edit();
            editor.putInt(name().toLowerCase(Locale.ENGLISH),iValueToSet);
            editor.apply();
        }
    }

    /**
     * Enum to handle User specific boolean key data
     *
     */
    public enum UserBooleanPreferences {
        /**
         * LAST_POINTS_EARNED defaults to true, the read state that PointsController also starts
         * from. False marks newly earned points as unseen.
         */
        LAST_POINTS_EARNED(true),
        SHARE_FACEBOOK_ENABLED(false),
        SHARE_TWITTER_ENABLED(false),
        IS_ACTION_BAR_SEQUENCE_SHOWN(true),
        IS_INMARKET_SERVICE_ENABLED(false),
        @Deprecated
        SHOULD_SHOW_MUSIC_OVERLAY(true),
        SHOULD_REQUEST_INMARKET_PERMISSION(true),
        @Deprecated
        SHOULD_SHOW_TV_OVERLAY(true),
        HAS_USER_OPENED_VIGGLE_TV(false),
        SHOULD_SHOW_POINTS_EXCHANGE_MODAL(true);

        private final boolean mDefaultValue;

        UserBooleanPreferences(boolean bDefaultValue) {
            mDefaultValue = bDefaultValue;
        }

        /**
         * This method check if preference exists.
         *
         * @param context     calling activity reference
         * @return true if exists else false
         */
        public boolean exists(Context context) {
            String sUserId = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserId)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while checking if user setting exists");
                return false;
            }
            SharedPreferences preferences = context.getSharedPreferences(sUserId, Context.MODE_PRIVATE);
            return preferences != null && preferences.contains(name().toLowerCase(Locale.ENGLISH));
        }

        /**
         * This method gets the boolean value.
         *
         * @param context       calling activity reference
         * @return boolean of default value for the key, if not exist;
         */
        public boolean getValue(Context context){
            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while getting value of user setting");
                return mDefaultValue;
            }
            return context.getSharedPreferences(sUserid,Context.MODE_PRIVATE).getBoolean(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        /**
         * This method saves the boolean value.
         *
         * @param context      calling activity reference
         * @param bValueToSet  boolean value to save
         */
        public void setValue(Context context,boolean bValueToSet){

            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while setting value of user setting");
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sUserid,Context.MODE_PRIVATE).edit();
            editor.putBoolean(name().toLowerCase(Locale.ENGLISH),bValueToSet);
            editor.apply();
        }

        public void delete(Context context){
            String sUserId = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserId)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while deleting user setting");
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sUserId,Context.MODE_PRIVATE).edit();
            editor.remove(name().toLowerCase(Locale.ENGLISH));
            editor.apply();
        }
    }

    /**
     * Enum to handle User specific Long Key data
     *
     */
    public enum UserLongPreferences {
        /**
         * LAST_POINTS_EARNED_OR_REDEEMED_TIME_STAMP holds epoch milliseconds written by
         * PointsController. Its default 0 means no entry.
         */
        LAST_POINTS_EARNED_OR_REDEEMED_TIME_STAMP(0),
        @Deprecated
        LAST_ACTION_TIME_STAMP(0),
        LAST_ACTION_ON_SHOW_TIME_STAMP(0),
        @Deprecated
        LAST_ACTION_MUSIC_TIME_STAMP(0),
        @Deprecated
        LAST_ACTION_ON_MUSIC_TIME_STAMP(0),
        LAST_TIME_VIGGLE_TV_PROMOTION_DIALOG_SHOWN_TIME_STAMP(0),
        LAST_TIME_UPDATE_USER_INFO_DIALOG_SHOWN_TIME_STAMP(0),
        LAST_CHECKIN_COUNT_PERK_FACEBOOK_LIKE_DIALOG_SHOWN (0),
        @Deprecated
        MUSIC_CHECKINS_COUNT(0),
        TV_CHECKINS_COUNT(0),
        @Deprecated
        TWITTER_USER_ID(0);

        private final long mDefaultValue;

        UserLongPreferences(long lDefaultValue) {
            mDefaultValue = lDefaultValue;
        }

        /**
         * This method gets the Long value.
         *
         * @param context        calling activity reference
         * @return long value of the key, if not exist then supplied default value
         */
        public long getValue(Context context){
            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while deleting user setting");
                return mDefaultValue;
            }
            return context.getSharedPreferences(sUserid,Context.MODE_PRIVATE).getLong(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        /**
         * This method saves the long value.
         *
         * @param context            calling activity reference
         * @param lValueToSet        long value to save
         */
        public void setValue(Context context,long lValueToSet){

            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while saving value of user setting");
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sUserid,Context.MODE_PRIVATE).edit();
            editor.putLong(name().toLowerCase(Locale.ENGLISH),lValueToSet);
            editor.apply();
        }

        public void delete(Context context){
            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while deleting user setting");
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sUserid,Context.MODE_PRIVATE).edit();
            editor.remove(name().toLowerCase(Locale.ENGLISH));
            editor.apply();
        }

        public boolean exists(Context context){
            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while checking if user setting exists");
                return false;
            }
            SharedPreferences preferences = context.getSharedPreferences(sUserid,Context.MODE_PRIVATE);
            return preferences != null && preferences.contains(name().toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     *Enum to handle User specific String Key data
     *
     */
    public enum UserStringPreferences {
        /**
         * Detailed description of the last earned or redeemed points
         */
        LAST_POINTS_EARNED_OR_REDEEMED_DETAILS(null),
        /**
         * Filename of last show image for a user
         */
        LAST_ACTION_SHOW_IMAGE(null),
        LAST_CHECKED_IN_SHOW_DETAILS(null),
        LAST_COMMERCIAL_BREAK_PROGRESS(null),
        @Deprecated
        SHARED_PREF_KET_LAST_ACTION_ALBUM_IMAGE(null),
        @Deprecated
        LAST_ACTION_ALBUM_IMAGE(null),
        @Deprecated
        LAST_CHECKED_IN_SONG_DATA(null),
        @Deprecated
        CURRENT_CHECKED_IN_SHOW_DETAILS_KEY(null),
        @Deprecated
        TWITTER_AUTH_TOKEN(null),
        @Deprecated
        TWITTER_AUTH_SECRET(null),
        TWITTER_SCREEN_NAME(null),
        TV_PROVIDER_ZIPCODE(null),
        FACEBOOK_USERNAME(null),
        @Deprecated
        CB_NOTIFY_ON_SWITCH_CHANNELS_B4_CHECKINS(null),
        CB_NOTIFY_ON_APP_EXIT(null),
        @Deprecated
        SHOW_REMINDERS(null),
        TV_SHOW_REMINDERS(null),
        SIGN_UP_BONUS_POINT (null);


        /**
         * LAST_POINTS_EARNED_OR_REDEEMED_DETAILS holds a PointDetails as Gson JSON. The null
         * default makes PointsController skip parsing when nothing is stored.
         */
        private final String mDefaultValue;
        UserStringPreferences(String sDefaultValue) {
            mDefaultValue = sDefaultValue;
        }

        /**
         * This method check if preference exists.
         *
         * @param context     calling activity reference
         * @return true if exists else false
         */
        public boolean exists(Context context) {
            String sUserid = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserid)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while checking if user setting exists");
                return false;
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences(sUserid, Context.MODE_PRIVATE);
            return sharedPreferences != null && sharedPreferences.contains(name().toLowerCase(Locale.ENGLISH));
        }

        /**
         * This method gets the string value.
         *
         * @param context        calling activity reference
         * @return String of default value for the key, if not exist
         */
        public String getValue (Context context){
            String sUserId = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserId)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while getting value of user setting");
                return mDefaultValue;
            }
            return context.getSharedPreferences(sUserId,Context.MODE_PRIVATE).getString(name().toLowerCase(Locale.ENGLISH), mDefaultValue);
        }

        /**
         * This method saves the string value.
         *
         * @param context        calling activity reference
         * @param sValueToSet    String value to save
         */
        public void setValue(Context context,String sValueToSet){

            String sUserId = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserId)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while setting value of user setting");
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sUserId,Context.MODE_PRIVATE).edit();
            editor.putString(name().toLowerCase(Locale.ENGLISH),sValueToSet);
            editor.apply();
        }

        public void delete(Context context){
            String sUserId = PerkUserController.INSTANCE.getPerkUserUUID(context);
            if(TextUtils.isEmpty(sUserId)) {
                ViggleLog.logError("PreferencesController", "User ID is not available while deleting user setting");
                return;
            }

            SharedPreferences.Editor editor = context.getSharedPreferences(sUserId,Context.MODE_PRIVATE).edit();
            editor.remove(name().toLowerCase(Locale.ENGLISH));
            editor.apply();
        }
    }
}
