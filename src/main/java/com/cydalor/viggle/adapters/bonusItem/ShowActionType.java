/*
 * Lists the states of a show action button. Each state pairs a label string, a left-side icon and
 * a background tint color resource.
 */
package com.cydalor.viggle.adapters.bonusItem;

import com.cydalor.viggle.R;

enum ShowActionType {

    /**
     * Pending actions use the warning tint; the completed states, checked in and reminder set,
     * share the same icon and the dark gray tint.
     */
    ACTION_CHECK_IN(R.string.check_in,
                    R.drawable.ic_main_action_check_in,
                    R.color.viggle_warning),

    ACTION_CHECKED_IN(R.string.checked_in,
                      R.drawable.ic_checked_in,
                      R.color.viggle_dark_gray),

    ACTION_SET_REMINDER(R.string.set_a_reminder,
                        R.drawable.ic_main_action_reminder,
                        R.color.viggle_warning),

    ACTION_REMINDER_SET(R.string.reminder_set,
                        R.drawable.ic_checked_in,
                        R.color.viggle_dark_gray);

    /**
     * Android resource ids set by the constructor; every constant replaces the zero initial
     * values.
     */
    int textRes = 0;
    int leftDrawableRes = 0;
    int backgroundTintRes = 0;

    ShowActionType(int textRes, int leftDrawableRes, int backgroundTintRes) {
        this.textRes = textRes;
        this.leftDrawableRes = leftDrawableRes;
        this.backgroundTintRes = backgroundTintRes;
    }
}
