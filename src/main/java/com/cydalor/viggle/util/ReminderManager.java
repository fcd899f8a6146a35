/*
 * Keeps the TV show reminders in an in-memory list, stores them as Gson JSON in a user string
 * preference, and schedules alarms that start ReminderService. setReminder checks the channel
 * name, start and end times and show ID, then computes the trigger time as start minus the user's
 * alert minutes. If that time has passed, the alert popup is shown at once. Otherwise the entry
 * replaces any entry with the same show ID, the list is saved, and an RTC_WAKEUP alarm is set.
 * Lookups load the list from preferences on first use, and deleting an entry saves the list and
 * cancels its alarm.
 */
package com.cydalor.viggle.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.shows.ShowsController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.model.Reminders;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.service.ReminderService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public enum ReminderManager {
    INSTANCE;

    public static final int REQUEST_CODE_REMINDER_ALERT = 1024;

    public static final String EXTRA_KEY_TMS_ID = "tms_id";

    private static final String TAG = "ReminderManager";

    /**
     * Null until loaded, or when nothing valid was saved; setReminder creates an empty list when
     * it needs one.
     */
    private List<BroadcastDetails> mReminders;

    /**
     * Set after the first read, so a missing preference is not read again on every lookup.
     */
    private boolean mAreRemindersReadFromPreferences;

    public interface ReminderSetListener {
        void onFailure(ShowsController.ErrorType errorType);
        void onSuccess();
    }

    private ReminderManager() {
        mReminders = null;
        mAreRemindersReadFromPreferences = false;
    }

    /**
     * Rebuilds the PendingIntent with the same service, request code and data URI so AlarmManager
     * can match and cancel it. The cancel runs even when no stored reminder was found.
     */
    public boolean cancelAndDeleteReminder(Context context, String tmsId) {
        boolean isReminderDeleted = deleteReminder(context, tmsId);
        PendingIntent pendingIntent = createPendingIntent(context, tmsId);

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

        return isReminderDeleted;
    }

    public boolean deleteReminder(Context context, String tmsId) {
        // The show ID is passed as both lookup IDs.
        BroadcastDetails reminder = getReminder(context, tmsId, tmsId);
        // A non-null reminder means the list is loaded, so remove runs only on a non-null list.
        boolean isReminderDeleted = ((reminder != null) && mReminders.remove(reminder));

        /** Save list of reminders in preferences after it is changed */
        if (isReminderDeleted) {
            saveRemindersToPreferences(context);
        }

        return isReminderDeleted;
    }

    /**
     * All stored reminders, read from preferences on first use; null when none were ever saved.
     */
    public List<BroadcastDetails> getAllReminders(Context context) {
        // Once the read flag is set, later calls return the cached value even if it is null.
        if (!mAreRemindersReadFromPreferences && (mReminders == null)) {
            mReminders = readRemindersFromPreferences(context);
            mAreRemindersReadFromPreferences = true;
        }
        return mReminders;
    }

    public BroadcastDetails getNextBroadcast(Context context, String tmsId) {
        return getReminder(context, tmsId, tmsId);
    }

    public boolean isReminderSet(Context context, String tmsId) {
        return (getReminder(context, tmsId, tmsId) != null);
    }

    /**
     * Requires a non-empty channel name before the reminder is set. The listener may be null and
     * is then skipped.
     */
    public void setReminder(Activity activity, BroadcastDetails broadcastDetails, ReminderSetListener reminderSetListener) {

        if (broadcastDetails == null) {
            ViggleLog.logError(TAG, "Invalid broadcast data is provided for setting reminder.");

            if (reminderSetListener != null) {
                reminderSetListener.onFailure(ShowsController.ErrorType.ERROR_GENERIC);
            }

            return;
        }

        String channelName = (broadcastDetails.getNetworkDetails() != null ? broadcastDetails.getNetworkDetails().getChannelName() : null);

        if (!TextUtils.isEmpty(channelName)) {
            setReminderAndNotifyListener(activity, broadcastDetails, reminderSetListener);
        }
        else if (reminderSetListener != null) {
            reminderSetListener.onFailure(ShowsController.ErrorType.ERROR_GENERIC);
        }
    }

    public void showReminderAlert(Activity activity, BroadcastDetails broadcastDetails) {

        Bundle broadcastDataBundle = new Bundle();
        // TimedNotificationPopup receives the broadcast under the key "show_broadcast_data".
        broadcastDataBundle.putSerializable("show_broadcast_data", broadcastDetails);

        TimedNotificationPopup timedNotificationPopup = TimedNotificationPopup.INSTANCE;
        timedNotificationPopup.showNotification(activity, TimedNotificationPopup.NotificationType.REMINDER_ALERT, broadcastDataBundle);
    }

    private PendingIntent createPendingIntent(Context context, String tmsId) {
        Intent intent = new Intent(context, ReminderService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntent matching ignores extras but compares data, so this URI keeps each show's
        // alarm separate even though the request code is shared.
        intent.setData(Uri.parse("custom://" + tmsId));

        intent.putExtra(EXTRA_KEY_TMS_ID, tmsId);

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras.
        return PendingIntent.getService(context, REQUEST_CODE_REMINDER_ALERT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Compares getShowId with either ID and returns the first match in list order. It returns null
     * when both IDs are empty or when no list exists.
     */
    private BroadcastDetails getReminder(Context context, String tmsId, String connectorId) {

        boolean isTmsIdValid = !TextUtils.isEmpty(tmsId);
        boolean isConnectorIdValid = !TextUtils.isEmpty(connectorId);

        if (!isTmsIdValid && !isConnectorIdValid) {
            ViggleLog.logError(TAG, "Both TMS ID and connector ID are invalid for searching reminder.");
            return null;
        }

        if (getAllReminders(context) == null) {
            return null;
        }

        for (BroadcastDetails reminderDetails : mReminders) {
            if (isTmsIdValid && tmsId.equals(reminderDetails.getShowId())) {
                return reminderDetails;
            } else if (isConnectorIdValid && connectorId.equals(reminderDetails.getShowId())) {
                return reminderDetails;
            }
        }

        return null;
    }

    private List<BroadcastDetails> readRemindersFromPreferences(Context context) {

        String remindersListJsonString = PreferencesController.UserStringPreferences.TV_SHOW_REMINDERS.getValue(context);

        if (TextUtils.isEmpty(remindersListJsonString)) {
            return null;
        }

        try {
            // Gson returns null for an empty document and throws JsonSyntaxException for malformed
            // JSON; both lead to a null list.
            Reminders reminders = new Gson().fromJson(remindersListJsonString, Reminders.class);

            if (reminders == null) {
                ViggleLog.logError(TAG, "Unable to create list of reminders from the saved preference: " + remindersListJsonString);
                return null;
            }

            return reminders.getReminders(context);

        } catch (JsonSyntaxException e) {
            ViggleLog.logErrorWithCause(TAG, "Error while parsing reminders list JSON string read from preferences: " + remindersListJsonString, e);

            return null;
        }
    }

    /**
     * Serializes the whole list again on each change; does nothing when the list is null.
     */
    private void saveRemindersToPreferences(Context context) {

        if (mReminders == null) {
            return;
        }

        Reminders reminders = new Reminders(mReminders);

        String remindersListJsonString = new Gson().toJson(reminders);
        PreferencesController.UserStringPreferences.TV_SHOW_REMINDERS.setValue(context, remindersListJsonString);
    }

    /**
     * Returns false when data is missing. It returns true both when the alert is shown at once and
     * when it is scheduled.
     */
    private boolean setReminder(Activity activity, BroadcastDetails broadcastDetails) {

        if (broadcastDetails == null) {
            ViggleLog.logError(TAG, "Invalid broadcast data is provided for setting reminder.");
            return false;
        }

        Date startTime = broadcastDetails.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_FULL_TIME);

        if (startTime == null) {
            ViggleLog.logError(TAG, "Broadcast data is invalid as it does not have start time.");
            return false;
        }

        Date endTime = broadcastDetails.getEndTime(BroadcastDetails.DateFormat.FULL_DATE_FULL_TIME);

        if (endTime == null) {
            ViggleLog.logError(TAG, "Broadcast data is invalid as it does not have end time.");
            return false;
        }

        String tmsId = broadcastDetails.getShowId();

        if (TextUtils.isEmpty(tmsId)) {
            ViggleLog.logError(TAG, "Broadcast data is invalid as it does not have valid TMS ID.");
            return false;
        }

        int alertTimeInMinutes = PreferencesController.UserIntPreferences.ALERT_TIME_IN_MINUTES.getValue(activity);

        Calendar triggerTime = Calendar.getInstance();
        triggerTime.setTime(startTime);
        // For example, a start of 20:00 with 15 alert minutes gives a trigger of 19:45; if it is
        // already 19:50, the alert is shown at once.
        triggerTime.add(Calendar.MINUTE, -alertTimeInMinutes);

        /** If the alert time has already passed, the alert is shown right away. */
        if (triggerTime.before(Calendar.getInstance())) {
            // This path neither adds the broadcast to the list nor sets an alarm.
            showReminderAlert(activity, broadcastDetails);
            return true;
        }

        if (getAllReminders(activity) == null) {
            mReminders = new ArrayList<>();
        }

        // Any existing entry with the same show ID is replaced. Lookups return the first match.
        BroadcastDetails existingReminder;
        // getReminder returns only the first match, so the loop runs until every entry with this
        // show ID is gone.
        while ((existingReminder = getReminder(activity, tmsId, tmsId)) != null) {
            mReminders.remove(existingReminder);
        }
        mReminders.add(broadcastDetails);

        /** Save list of reminders in preferences after it is changed */
        saveRemindersToPreferences(activity);

        PendingIntent pendingIntent = createPendingIntent(activity, tmsId);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // Wall-clock alarm that wakes the device; setting it again with a matching PendingIntent
        // replaces the earlier alarm for the show.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime.getTimeInMillis(), pendingIntent);

        return true;
    }

    /**
     * Maps the boolean result of setReminder to onSuccess or a generic-error onFailure.
     */
    private void setReminderAndNotifyListener(Activity activity, BroadcastDetails broadcastDetails, ReminderSetListener reminderSetListener) {
        boolean isReminderSet = setReminder(activity, broadcastDetails);

        if (reminderSetListener == null) {
            return;
        }

        if (isReminderSet) {
            reminderSetListener.onSuccess();
        } else {
            reminderSetListener.onFailure(ShowsController.ErrorType.ERROR_GENERIC);
        }
    }
}
