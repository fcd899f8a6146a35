package com.cydalor.viggle.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.util.TypedValue;

import com.cydalor.viggle.R;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.WelcomeActivity;
import com.cydalor.viggle.activity.home.HomeActivity;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.ads.AdController;
import com.cydalor.viggle.controller.BonusItemsController;
import com.cydalor.viggle.controller.GamesCenterController;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PointsController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.checkin.CheckinController;
import com.cydalor.viggle.model.BroadcastData;
import com.cydalor.viggle.controller.home.HomeScreenController;
import com.cydalor.viggle.controller.inmarket.InMarketController;
import com.cydalor.viggle.controller.leaderboard.LeaderboardController;
import com.cydalor.viggle.controller.login.LoginController;
import com.cydalor.viggle.controller.shows.ShowCheckinController;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.controller.social.EmailController;
import com.cydalor.viggle.controller.social.TwitterController;
import com.cydalor.viggle.controller.social.facebook.FacebookController;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.jalsafen.request.util.EnvironmentUtil;

import org.apache.commons.lang3.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *  Class for General utils which is commonly used in the app
 */
public class GeneralUtils {

    /**
     * Method to log out from Viggle app.
     *
     * @param context   The application context
     */
    public static void logOut(Context context) {

        // Ensure InMarket service gets stopped.
        InMarketController.INSTANCE.stopService(context);

        // Data is cleared before HomeActivity is restarted with the LOG_OUT action.
        clearLogOutData(context);

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction(HomeActivityAction.LOG_OUT.type);
        // CLEAR_TOP finishes activities above an existing HomeActivity so the logout lands on it.
        // NEW_TASK lets a context that is not an activity, such as a broadcast receiver's, start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Clears third-party sessions, stored login data and every controller's cached state. The Perk
     * user logout runs last. Callable without navigation.
     */
    public static void clearLogOutData(Context context) {

        FacebookController.INSTANCE.logout(context);

        TwitterController.INSTANCE.clearData();

        deleteSignupProfilePhoto(context);

        PreferencesController.deleteUserLoginSharedPreferences(context);

        LoginController.INSTANCE.clearData();

        BonusItemsController.INSTANCE.clearData();

        PointsController.INSTANCE.clearData(context);

        ShowsController.INSTANCE.clearData();

        ShowCheckinController.INSTANCE.clearData();

        GamesCenterController.INSTANCE.clearData();

        LeaderboardController.INSTANCE.clearData();

        EmailController.destroyInstance();

        AdController.INSTANCE.clearData();

        CheckinController.INSTANCE.clearData();

        HomeScreenController.INSTANCE.clearData();

        PerkUserController.INSTANCE.logoutUser(context);
    }

    /**
     * Method to verify boolean value
     * @param value, String value
     * @return true if value is valid boolean value
     */
    public static boolean isValidBooleanValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Accepts any word known to isTrue or isFalse, ignoring case. Callers can use it to
            // check a value before isTrue or isFalse, which throw on null.
            return  "yes".equalsIgnoreCase(value)
                    || "complete".equalsIgnoreCase(value)
                    || "true".equalsIgnoreCase(value)
                    || "1".equalsIgnoreCase(value)
                    || "y".equalsIgnoreCase(value)
                    || "no".equalsIgnoreCase(value)
                    || "incomplete".equalsIgnoreCase(value)
                    || "false".equalsIgnoreCase(value)
                    || "0".equalsIgnoreCase(value)
                    || "n".equalsIgnoreCase(value);
        } else {
            return false;
        }
    }

    /**
     * Method to check if the particular string falls under TRUE categories - 'yes', 'complete', 'true', '1', 'y'
     *
     * @param input String
     *
     * @return true if the input string falls under TRUE categories - 'yes', 'complete', 'true', '1', 'y'
     */
    public static boolean isTrue(String input) {
        // A null input throws NullPointerException here. Locale.ENGLISH keeps "INCOMPLETE"
        // lowercasing to "incomplete" even on a Turkish-locale device.
        input = input.toLowerCase(Locale.ENGLISH);
        return StringUtils.equals(input,"yes") || StringUtils.equals(input,"complete") || StringUtils.equals
                (input,"true") ||
                StringUtils.equals(input,"1") ||  StringUtils.equals(input,"y");
    }

    /**
     * Method to check if the particular string falls under FALSE categories - 'no', 'incomplete', 'false',
     * '0', 'n'
     *
     * @param input String
     *
     * @return true if the input string falls under FALSE categories - 'no', 'incomplete', 'false', '0', 'n'
     */
    public static boolean isFalse(String input) {
        input = input.toLowerCase(Locale.ENGLISH);
        return StringUtils.equals(input,"no") || StringUtils.equals(input,"incomplete") ||
                StringUtils.equals(input,"false") ||
                StringUtils.equals(input,"0") ||  StringUtils.equals(input,"n");
    }

    /**
     * Method to create notification
     *
     * @param context   The application context
     * @param message   The notification message
     * @param notficationId The id of the notification which helps to identify the notification at future
     * @param mIntent   The application intent
     */
    public static void createNotification(Context context, String message, int notficationId,
                                          Intent mIntent) {

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Whatever component the caller set is replaced, so the notification always opens
        // WelcomeActivity.
        mIntent.setClass(context, WelcomeActivity.class);

        // A new task is needed because the activity is launched from outside any existing
        // activity.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each notification id gets its own request code, and FLAG_UPDATE_CURRENT refreshes the
        // extras of a PendingIntent that already exists for that id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context , notficationId, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
               .setContentIntent(pendingIntent).setSmallIcon(R.drawable.notification_icon)
                        .setTicker(message).setWhen(System.currentTimeMillis()).setAutoCancel(true)
                        .setContentTitle("Viggle").setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message)).setChannelId("com.cydalor.viggle.ViggleApp");

        Notification notificaiton = builder.build();

        // Posting with an id already shown replaces that notification.
        notificationManager.notify(notficationId, notificaiton);
    }

    /**
     * Stored profile photo during signup
     *
     * @param context   The application context
     * @return          The stored profile photo, or null if there is none
     */
    public static Bitmap getSignupProfilePhoto(Context context) {

        Bitmap photo = null;
        FileInputStream instream = null;
        try {
            // The same file name is removed by deleteSignupProfilePhoto on logout. decodeStream
            // yields null if the file can't be decoded.
            instream = context.openFileInput("profile_img_signup");
            photo = BitmapFactory.decodeStream(instream);
        } catch (FileNotFoundException e) {
        } finally {
            try {
                // When the file is missing, instream is still null. The resulting exception is
                // caught below, so the method returns null.
                instream.close();
            } catch(Exception e) {}
        }

        return photo;
    }

    private static boolean deleteSignupProfilePhoto(Context context) {
        // Returns false when no photo was stored.
        return context.deleteFile("profile_img_signup");
    }

    /**
     * Public static method to return the value of input checkbox preference as string ('Y' if checked and others 'N').
     *
     * @param checkbox {@code CheckBoxPreference} instance
     *
     * @return {@code String} of checked status
     */
    public static String getCheckedStateAsString(CheckBoxPreference checkbox) {
        return checkbox.isChecked() ? "Y" : "N";
    }

    /**
     * Method to get boolean value from the input string based on the following logic
     *      -   'Y' will return true, any other non-empty value will return false
     *      -   If the value is empty, then defaultvalue passed is returned
     *
     * @param value         The string param which holds user preference
     * @param defaultValue  The default boolean value to return if the value is empty
     * @return              Returns the boolean equivalent of string passed
     */
    public static boolean getBooleanFromString(String value, boolean defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            // Only "Y" or "y" is true; any other non-empty value, even "yes", is false.
            return StringUtils.equalsIgnoreCase(value, "Y");
        } else {
            return defaultValue;
        }
    }

    /**
     * Method to verify if the current environment is LV1 or production
     *
     * @param context   The application context
     *
     * @return          {@code true} if current app environment is LV1, {@code false} otherwise
     */
    public static boolean isLV1environment(Context context) {
        // "LV1" corresponds to the DEV environment.
        return EnvironmentUtil.INSTANCE.getCurrentEnvironment(context) == EnvironmentUtil.Environment.DEV;
    }

    /**
     * Method to get the pixels depending upon the display density for the device
     *
     * @param mContext      The application context
     * @param incomingDpValue   The dp value to be converted to pixels
     *
     * @return              The pixel value depending upon the display density for the device
     */
    public static int convertDpToPixels(Context mContext, int incomingDpValue) {
        // The cast truncates: 10 dp at density 2.625 is 26.25, giving 26 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                incomingDpValue, mContext.getResources().getDisplayMetrics());
    }

    /**
     * The id of this install, made once and kept in DEVICE_UUID.
     */
    public static synchronized String getUUID(Context context) {
        String deviceUUID = PreferencesController.StringPreferences.DEVICE_UUID.getValue(context);
        if (TextUtils.isEmpty(deviceUUID)) {
            deviceUUID = java.util.UUID.randomUUID().toString();
            PreferencesController.StringPreferences.DEVICE_UUID.setValue(context, deviceUUID);
        }
        return deviceUUID;
    }

    /**
     * Whether the broadcast is on the air now: it has started and has not ended yet.
     */
    public static boolean isShowOnNow(BroadcastData broadcastData) {
        final Date start = broadcastData.getStartTime();
        final Date end = broadcastData.getEndTime();
        if (start == null || end == null) {
            return false;
        }
        final Date now = new Date();
        return !now.before(start) && now.before(end);
    }

    /**
     * A valid US zip code has exactly five digits.
     */
    public static boolean isZipCodeValid(String zipCode) {
        return zipCode != null && zipCode.matches("\\d{5}");
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The English name of the date's weekday, e.g. "Monday".
     */
    public static String getDayOfWeek(Date date) {
        return new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date);
    }

    /**
     * The app drawable with the given resource name, or null if there is none.
     */
    public static Drawable getDrawable(Context context, String name) {
        final int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public static String getBuildTag(Context context) {

        String versionNumberWithBuild = Constants.BUILD_MODE.name() +" " +
                ViggleApp.appVersionDisplay;

        EnvironmentUtil.Environment currentEnvironment = EnvironmentUtil.INSTANCE.
                getCurrentEnvironment(context);

        String baseUrl =
                ViggleAPIRequestController.INSTANCE.getViggleAPIBaseUrl(currentEnvironment);

        try {
            // Looking for part between http:// and the host suffix in URL.
            int nStart = baseUrl.indexOf("http://") + 7;
            int nEnd = baseUrl.indexOf(".api.example");
            String env = baseUrl.substring(nStart, nEnd);

            return versionNumberWithBuild + ": " + env;
        } catch(Exception e) {

            return versionNumberWithBuild + ": " + baseUrl;
        }
    }

    /**
     * Following enum is used as part of the {@link com.cydalor.viggle.util.
     * DateTimeUtil#getDisplayDateTimeString(java.util.Date, String,
     * com.cydalor.viggle.util.GeneralUtils.BroadcastFormatEnum)}
     *  method to determine the format of the time info to display in calling context
     */
    public enum BroadcastFormatEnum {
        TIME_ONLY,    //--- Displays the start time (ex: 4am).
        SHORT,        //--- Displays date as "EEE | h:mmaaa"
        LONG,         //--- Displays date as "EEE | h:mmaaa"
        REMINDER,     //--- Displays date as "EEE | h:mmaaa" within a week, "M/d | h:mmaa" otherwise
        HISTORY,      //--- Displays date as "EEE | h:mmaaa" within a week, "M/d | h:mmaa" otherwise
        DATE_ONLY,    //--- Displays date passed as "MMM dd, yyyy". ex: Mar 09, 2015
        DATE_ONLY_SHORT, //--- Displays date passed as "MMM d, yyyy". ex: Mar 9, 2015
        DATE_AND_TIME,  //--- Displays date and time as "MMM d, yyyy, h:mmaaa"
        /**
         * No format in getDisplayDateTimeString handles this value, so it yields an empty string
         * there.
         */
        CHATROOM
    }

}
