package com.cydalor.viggle.modals.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.model.perk.show.BroadcastDetails;
import com.cydalor.viggle.model.perk.show.Network;
import com.cydalor.viggle.util.DateTimeUtil;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Date;

/**
 * A sub class of {@link ShowNotificationView} which defines the behaviour and look of reminder alert notification.
 */
public class ReminderAlertNotificationView extends ShowNotificationView {

    /**
     * Creates the view of the reminder alert notification.
     *
     * @param context The context of the {@link Activity} instance.
     * @param parent  The parent {@link ViewGroup} of this view.
     * @param payload The bundle holding the show broadcast data.
     */
    public ReminderAlertNotificationView(Context context, ViewGroup parent, Bundle payload) {
        // The base constructor inflates the layout first, so even the early return below leaves a
        // view with only its layout defaults.
        super(context, parent);

        // Read the broadcast data of the show.
        BroadcastDetails broadcastData = (BroadcastDetails) payload.getSerializable("show_broadcast_data");

        if (broadcastData == null) {
            ViggleLog.logError("ReminderAlertNotificationView", "Valid show broadcast data is not passed, that's why cannot create a notification for showing reminder alert.");
            return;
        }

        // Set the show image if available.
        String showImageUrl = broadcastData.getShowImageUrl();
        if (!TextUtils.isEmpty(showImageUrl)) {
            super.setShowImage(showImageUrl);
        }

        // Remind me image and title
        super.setNotificationTypeImage(R.drawable.icon_alert_on);
        super.setNotificationTypeTitle(R.string.reminder_title);

        // Set the broadcast title
        String broadcastTitle = broadcastData.getShowTitle();
        if (!TextUtils.isEmpty(broadcastTitle)) {
            super.setShowTitle(broadcastTitle);

            // The current time in millis.
            long currentTimeMillis = new Date().getTime();

            // Delay in millis and convert to min.
            Date broadcastStartTime = broadcastData.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_FULL_TIME);
            // A missing start time gives a delay of 0, which selects the "show on" wording below.
            final long startTimeDelayMillis = (broadcastStartTime != null ? broadcastStartTime.getTime() : currentTimeMillis) - currentTimeMillis;
            // Whole minutes are kept and the rest dropped. For example, 150000 ms gives 2, and
            // 59000 ms gives 0. Start times in the past are clamped to 0.
            int minuteRemaining = startTimeDelayMillis > 0 ? (int) (startTimeDelayMillis / (60L * 1000L)) : 0;

            // Set the remaining time in description.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(minuteRemaining == 0 ? context.getString(R.string.show_on_text) : context.getString(R.string.show_starts_in_text, minuteRemaining)).append(' ');

            Network networkDetails = broadcastData.getNetworkDetails();
            // Without network details, both channel values are null. A null channel title is
            // formatted as empty text.
            String channelNum = networkDetails != null ? networkDetails.getChannelNumber() : null;
            String channelTitle = networkDetails != null ? networkDetails.getChannelName() : null;

            String dateTimeString = DateTimeUtil.getDisplayDateTimeString(broadcastData.getStartTime(BroadcastDetails.DateFormat.FULL_DATE_FULL_TIME), channelTitle, GeneralUtils.BroadcastFormatEnum.TIME_ONLY);
            if (channelTitle == null) channelTitle = "";

            // The subtitle format with the channel number is used only when a number is present.
            if (!TextUtils.isEmpty(channelNum)) {
                stringBuilder.append(context.getString(R.string.offer_subtitle_2_text, broadcastTitle, channelTitle, channelNum, dateTimeString));
            } else {
                stringBuilder.append(context.getString(R.string.offer_subtitle_3_text, broadcastTitle, channelTitle, dateTimeString));
            }

            // The description is set only when the show has a title. Otherwise the layout's
            // default text remains.
            super.setNotificationDescription(stringBuilder.toString());
        }
    }

}
