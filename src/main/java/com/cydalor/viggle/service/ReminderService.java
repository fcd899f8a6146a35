package com.cydalor.viggle.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.home.HomeActivityAction;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ReminderManager;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Date;

/**
 * Started by the alarm that ReminderManager sets for a show. It posts the reminder notification
 * for the show whose TMS ID the intent carries, built from the broadcast details ReminderManager
 * stored, and then deletes that stored reminder, as its alarm has gone off. Tapping the
 * notification opens the show page.
 */
public class ReminderService extends Service {

    private static final String TAG = "ReminderService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The work is short (a preference read and a notification), so it runs here on the main
        // thread, where ReminderManager is used everywhere else.
        String tmsId = (intent != null) ? intent.getStringExtra(ReminderManager.EXTRA_KEY_TMS_ID) : null;
        if (TextUtils.isEmpty(tmsId)) {
            ViggleLog.logError(TAG, "Reminder alarm fired without a TMS ID, so no reminder can be shown.");
        } else {
            postReminder(tmsId);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void postReminder(String tmsId) {
        BroadcastDetails reminder = ReminderManager.INSTANCE.getNextBroadcast(this, tmsId);
        // The reminder was removed after its alarm was set, so there is nothing to remind about.
        if (reminder == null) {
            ViggleLog.logError(TAG, "No stored reminder for TMS ID " + tmsId + " when its alarm fired.");
            return;
        }

        String showTitle = reminder.getShowTitle();
        if (TextUtils.isEmpty(showTitle)) {
            ViggleLog.logError(TAG, "Stored reminder for TMS ID " + tmsId + " has no show title, so no reminder is shown.");
        } else {
            Date startTime = reminder.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_FULL_TIME);
            String startTimeText = DateTimeUtil.getDisplayDateTimeString(startTime, null, GeneralUtils.BroadcastFormatEnum.TIME_ONLY);
            String message = TextUtils.isEmpty(startTimeText)
                    ? getString(R.string.reminder_notification_message_no_time, showTitle)
                    : getString(R.string.reminder_notification_message, showTitle, startTimeText);

            // The show page link makes each show's notification intent distinct, so every
            // notification opens its own show.
            Intent showPageIntent = new Intent(HomeActivityAction.OPEN_SHOW_PAGE.type,
                    Uri.parse("perk://viggle/show?tms_id=" + Uri.encode(tmsId)));
            showPageIntent.putExtra(ReminderManager.EXTRA_KEY_TMS_ID, tmsId);

            GeneralUtils.createNotification(this, message, tmsId.hashCode(), showPageIntent);
        }

        // The alarm of this reminder has gone off, so the stored reminder is used up.
        ReminderManager.INSTANCE.deleteReminder(this, tmsId);
    }
}
