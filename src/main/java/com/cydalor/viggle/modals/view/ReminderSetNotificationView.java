package com.cydalor.viggle.modals.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PreferencesController;

/**
 * A sub class of {@link ShowNotificationView} which defines the behaviour and look of reminder set notification.
 */
public class ReminderSetNotificationView extends ShowNotificationView {

    /**
     * Creates the view of the reminder set notification.
     *
     * @param context The context of the {@link Activity} instance.
     * @param parent  The parent {@link ViewGroup} of this view.
     * @param payload The bundle holding the show image URL and title.
     */
    public ReminderSetNotificationView(Context context, ViewGroup parent, Bundle payload) {
        // The base constructor inflates the shared show layout before any setter below is called.
        super(context, parent);

        // Set the show image if available.
        String showImageUrl = payload.getString("show_image_url", null);
        if (!TextUtils.isEmpty(showImageUrl)) {
            super.setShowImage(showImageUrl);
        }

        // Remind me image and title
        super.setNotificationTypeImage(R.drawable.icon_alert_on);
        super.setNotificationTypeTitle(R.string.reminder_title);

        // Set the broadcast title
        String broadcastTitle = payload.getString("show_title", null);
        if (!TextUtils.isEmpty(broadcastTitle)) {
            super.setShowTitle(broadcastTitle);

            // The reminder lead time comes from the user's preference. A value of 0 uses the
            // start-time wording. Any other value goes through the plural resource, so for example
            // 1 and 15 can use different plural forms.
            int alertTimeMinutes = PreferencesController.UserIntPreferences.ALERT_TIME_IN_MINUTES.getValue(context);
            String basicText = context.getString(R.string.reminder_basic_text_title_3, alertTimeMinutes == 0 ? context.getString(R.string.text_start_time) :
                            context.getResources().getQuantityString(R.plurals.minutes, alertTimeMinutes, alertTimeMinutes),
                    broadcastTitle);

            // The description is set only when a title was passed.
            super.setNotificationDescription(basicText);
        }

    }

}
