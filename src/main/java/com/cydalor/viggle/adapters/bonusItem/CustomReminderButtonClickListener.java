/*
 * Handles taps on a custom reminder button: it reads the bonus item stored in the button's tag
 * data, takes the custom URL from its reminder details and opens it through IntentUtil. Each
 * missing piece along the way logs an error and leaves the click without effect. Those pieces are
 * a view of the wrong class, no tag data, no bonus item, no reminder details or an empty URL.
 */
package com.cydalor.viggle.adapters.bonusItem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.model.perk.bonus.BonusItem;
import com.cydalor.viggle.model.perk.show.ReminderDetails;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.cydalor.viggle.view.ViggleImageViewLayout;

import java.util.Map;

class CustomReminderButtonClickListener implements View.OnClickListener {

    private static final String LOG_TAG = CustomReminderButtonClickListener.class.getSimpleName();

    @Override
    public void onClick(View v) {
        // Only ViggleImageViewLayout buttons are handled; any other view is logged and ignored.
        if (!(v instanceof ViggleImageViewLayout)) {
            ViggleLog.logError(LOG_TAG, "View clicked on is not custom reminder button");
            return;
        }

        ViggleImageViewLayout customReminderButton = (ViggleImageViewLayout) v;

        Map<String, Object> data = BonusItemViewUtil.getTagData(customReminderButton);

        if (data == null) {
            ViggleLog.logError(LOG_TAG, "Data is not associated with custom reminder button, " +
                    "that's why ignoring the click on custom reminder button.");
            return;
        }

        // Uses the same key that BonusItemsAdapter reads, so the tag data must have been stored
        // through BonusItemViewUtil.
        BonusItem bonusItem = (BonusItem) data.get("bonus_item_data");

        if (bonusItem == null) {
            ViggleLog.logError(LOG_TAG, "Valid bonus item is not associated with custom reminder " +
                    "button, that's why ignoring click on custom reminder button.");
            return;
        }

        ReminderDetails reminderDetails = bonusItem.getReminderDetails();
        // Missing reminder details yield a null URL, which falls into the same empty-URL check
        // below.
        String customUrl = reminderDetails != null ? reminderDetails.getCustomUrl() : null;

        if (TextUtils.isEmpty(customUrl)) {
            ViggleLog.logError(LOG_TAG, "Custom link is not available for the reminder button that's " +
                    "why cannot execute any action on click on custom reminder button.");
            return;
        }

        Context context = v.getContext();
        IntentUtil.openUrl(context, customUrl);
    }
}
