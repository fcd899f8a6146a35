package com.cydalor.viggle.activity.home;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.dialogs.UpdateUserInfoDialog;
import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.util.DateTimeUtil;
import com.jalsafen.util.PerkLogger;

import java.util.Date;

/**
 * This action will check whether user update dialog needs to be shown to user or not.
 * If it needs to be shown then user info update dialog will be shown.
 */
@AnonymousClassAnnotation
@com.jalsafen.util.reference.AnonymousClassAnnotation
class ShowUpdateUserInfoDialogAction extends ExecutableAction implements DialogInterface.OnDismissListener {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" + ShowUpdateUserInfoDialogAction.class.getSimpleName();

    /**
     * If the dialog is shown, the action is completed from onDismiss. The branches that show
     * nothing complete it directly.
     */
    @Override
    public void execute(HomeActivity activity) {

        PerkLogger.d(LOG_TAG, "Showing user info update user info dialog if required");

        // The gap is in milliseconds and is cut to whole seconds before comparing, so 25 hours
        // (90,000,000 ms) gives 90,000 s and shows the dialog, while 86,400,999 ms gives 86,400 s,
        // which is not greater, and does not.
        Date currentDate = new Date();
        // Check whether update user info dialog was shown to the user in last 24 hours or not.
        long timeSinceLastDialog = currentDate.getTime() -
                PreferencesController.UserLongPreferences.LAST_TIME_UPDATE_USER_INFO_DIALOG_SHOWN_TIME_STAMP.getValue(activity);

        PerkLogger.d(LOG_TAG, "Time since last time update user info dialog shown:" + DateTimeUtil.getReadableTimeElapsedString(timeSinceLastDialog));

        // If time elapsed is more than 24 hours (86400 seconds).
        if ((timeSinceLastDialog / 1000) > 86400L) {

            // Read current registered gender and age
            Gender gender = PerkUserController.INSTANCE.getGender(activity);
            // An age below 13, including 0 or a negative value, counts as missing and triggers the
            // dialog just like an unknown gender.
            long age = PerkUserController.INSTANCE.getAge(activity);

            // If user doesn't have a valid gender or age then show user update dialog.
            if ((gender == null || (Gender.UNKNOWN == gender || Gender.NONE == gender) || age < 13)) {

                PerkLogger.d(LOG_TAG, "Showing update user information dialog.");

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                if (fragmentManager == null) {
                    PerkLogger.logError(LOG_TAG, "Fragment manager is not valid, that's why cannot show the Perk Facebook dialog");
                    notifyActionCompleteEvent();
                    return;
                }

                // Try to find out if the dialog has already been created and shown. If so then dismiss it and recreate the dialog
                Fragment fragment = fragmentManager.findFragmentByTag(UpdateUserInfoDialog.class.getSimpleName());
                // A visible dialog from an earlier run is left in place. A hidden one under the
                // same tag is dismissed first, so only one instance sits under that tag.
                if (fragment != null && fragment instanceof UpdateUserInfoDialog) {
                    if (fragment.isVisible()) {
                        return;
                    }
                    UpdateUserInfoDialog existingDialog = (UpdateUserInfoDialog) fragment;
                    existingDialog.dismiss();
                }

                // Show the update user info dialog.
                UpdateUserInfoDialog updateUserInfoDialog = new UpdateUserInfoDialog();
                // The listener is set before show so that dismissing this instance completes the
                // action.
                updateUserInfoDialog.setOnDismissListener(this);
                // The timestamp is stored only when the dialog is actually shown, so the 24-hour
                // window restarts from this showing.
                updateUserInfoDialog.show(fragmentManager, UpdateUserInfoDialog.class.getSimpleName());

                // Track update user info event.
                AnalyticsManager.getInstance(activity).trackManualEvent(AnalyticsManager.ManualTrackingEvent.EVENT_USER_INFO_UPDATE_DIALOG_OPENED, null, activity);

                // Store the current time stamp to restrict showing dialog in future.
                PreferencesController.UserLongPreferences.LAST_TIME_UPDATE_USER_INFO_DIALOG_SHOWN_TIME_STAMP.setValue(activity, new Date().getTime());

            } else {
                // Notify action complete
                notifyActionCompleteEvent();
            }
        } else {
            // Notify action complete
            notifyActionCompleteEvent();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Notify action complete
        notifyActionCompleteEvent();
    }
}
