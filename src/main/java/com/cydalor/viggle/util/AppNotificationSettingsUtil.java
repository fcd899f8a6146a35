/*
 * Keeps a fixed table of reminder lead times with display labels and converts between list index,
 * minutes and label. It also reads and writes notification toggles and the chosen alert time in a
 * private SharedPreferences file. Unset booleans read as true and the unset alert time reads as 0.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppNotificationSettingsUtil {

    /**
     * List order is the order the pickers use, since the index lookups below count positions in
     * this list.
     */
    public static List<AlertTime> alertTimes = new ArrayList<AlertTime>();
    static {
        alertTimes.add(new AlertTime(0, "When show is on"));
        alertTimes.add(new AlertTime(1, "1 minute before"));
        alertTimes.add(new AlertTime(2, "2 minutes before"));
        alertTimes.add(new AlertTime(5, "5 minutes before"));
        alertTimes.add(new AlertTime(10, "10 minutes before"));
        alertTimes.add(new AlertTime(20, "20 minutes before"));
        alertTimes.add(new AlertTime(30, "30 minutes before"));
        alertTimes.add(new AlertTime(60, "1 hour before"));
    }

    public static List<String> getAlertTimeStrings() {
        List<String> alertTimeStrings = new ArrayList<String>();
        for (AlertTime alertTime : alertTimes) {
            alertTimeStrings.add(alertTime.getDescription());
        }
        return alertTimeStrings;
    }

    /**
     * For example, index 4 gives 10. An index of 8 or more falls through and gives 0, the same as
     * index 0.
     */
    public static Integer getAlertMinutesIntegerAtListIndex(Integer index) {
        Integer minutesBefore = 0;
        if (alertTimes.size() > index && alertTimes.get(index) != null) {
            AlertTime alertTime = alertTimes.get(index);
            minutesBefore = alertTime.getMinutesBefore();
        }
        return minutesBefore;
    }

    /**
     * An unknown or null label returns 0, which cannot be told apart from "When show is on".
     */
    public static Integer getAlertMinutesIntegerFromString(String alertTimeDescription) {
        Integer minutesBefore = 0;
        for (AlertTime alertTime : alertTimes) {
            String alertTimeString = alertTime.getDescription();
            if (StringUtils.equals(alertTimeDescription, alertTimeString)) {
                minutesBefore = alertTime.getMinutesBefore();
                break;
            }
        }
        return minutesBefore;
    }

    /**
     * For example, "5 minutes before" gives 3. An unmatched label gives 0, selecting the first
     * entry.
     */
    public static Integer getAlertTimeIndexFromString(String alertTimeDescription) {
        Integer index = 0;
        int counter = 0;
        for (AlertTime alertTime : alertTimes) {
            String alertTimeString = alertTime.getDescription();
            if (StringUtils.equals(alertTimeDescription, alertTimeString)) {
                index = counter;
                break;
            }
            counter++;
        }
        return index;
    }

    /**
     * This is the reverse of the minutes lookup: 20 gives "20 minutes before", while null or an
     * unlisted value such as 15 gives an empty string.
     */
    public static String getAlertMinutesStringFromInteger(Integer minutesBefore) {
        if (minutesBefore != null) {
            for (AlertTime alertTime : alertTimes) {
                if (alertTime != null && alertTime.getMinutesBefore() != null && minutesBefore.intValue() == alertTime.getMinutesBefore().intValue()) {
                    return alertTime.getDescription();
                }
            }
        }
        return "";
    }

    /**
     * Returns true both when the key was never written and when no preferences object comes back,
     * so every toggle starts on.
     */
    private static boolean getBooleanValue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(Constants.APP_SETTINGS_PREFS, Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getBoolean(key, true);
        }
        return true;
    }

    /**
     * Defaults to 0, which matches the "When show is on" entry.
     */
    private static Integer getIntValue(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(Constants.APP_SETTINGS_PREFS, Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getInt(key, 0);
        }
        return 0;
    }

    /**
     * commit writes synchronously, so the call blocks until the value is stored. Its result is not
     * checked.
     */
    private static void setValue(Context context, String key, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences(Constants.APP_SETTINGS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * The Integer is unboxed by putInt, so a null value throws.
     */
    private static void setValue(Context context, String key, Integer value) {
        SharedPreferences pref = context.getSharedPreferences(Constants.APP_SETTINGS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (editor != null) {
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Each getter and its setter must use the same key string. Changing one alone makes the getter
     * read the default.
     */
    public static boolean getReminderOnForUpcomingShows(Context context) {
        return AppNotificationSettingsUtil.getBooleanValue(context, "cb_reminder_upcoming_shows");
    }

    public static boolean getNotifyOnSetReminders(Context context) {
        return AppNotificationSettingsUtil.getBooleanValue(context, "cb_notify_on_set_reminders");
    }

    public static boolean getNotifyOnLikeShow(Context context) {
        return AppNotificationSettingsUtil.getBooleanValue(context, "cb_notify_on_like_show");
    }

    public static boolean getNotifyOnSwitchChannelBeforeCheckins(Context context) {
        return AppNotificationSettingsUtil.getBooleanValue(context, "cb_notify_on_switch_channels_b4_checkins");
    }

    public static boolean getNotifyOnSLeavingViggle(Context context) {
        return AppNotificationSettingsUtil.getBooleanValue(context, "cb_notify_on_leaving_viggle");
    }

    /**
     * Stores minutes, not a list index. Use getAlertMinutesStringFromInteger to map the stored
     * value back to a label.
     */
    public static Integer getAlertTimeInMinutes(Context context) {
        return AppNotificationSettingsUtil.getIntValue(context, "alert_time_in_minutes");
    }

    public static void setReminderOnForUpcomingShows(Context context, Boolean value) {
        AppNotificationSettingsUtil.setValue(context, "cb_reminder_upcoming_shows", value);
    }

    public static void setNotifyOnSetReminders(Context context, Boolean value) {
        AppNotificationSettingsUtil.setValue(context, "cb_notify_on_set_reminders", value);
    }

    public static void setNotifyOnLikeShow(Context context, Boolean value) {
        AppNotificationSettingsUtil.setValue(context, "cb_notify_on_like_show", value);
    }

    public static void setNotifyOnSwitchChannelBeforeCheckins(Context context, Boolean value) {
        AppNotificationSettingsUtil.setValue(context, "cb_notify_on_switch_channels_b4_checkins", value);
    }

    public static void setNotifyOnSLeavingViggle(Context context, Boolean value) {
        AppNotificationSettingsUtil.setValue(context, "cb_notify_on_leaving_viggle", value);
    }

    public static void setAlertTimeInMinutes(Context context, Integer value) {
        AppNotificationSettingsUtil.setValue(context, "alert_time_in_minutes", value);
    }
}
