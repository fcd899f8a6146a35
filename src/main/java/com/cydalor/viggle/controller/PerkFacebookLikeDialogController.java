/*
 * Decides when to offer the dialog that asks the user to like Perk on Facebook, and shows it.
 * shouldShowPerkFacebookLikeDialog reads the like flag from PerkUserController and compares the
 * combined TV and music check-in count with a count stored in preferences.
 * showPerkFacebookLikeDialog shows the dialog fragment, reports an analytics event and then stores
 * the current combined count. The two methods share that stored count: each successful show writes
 * it and the check reads it.
 */
package com.cydalor.viggle.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.controller.shows.ShowCheckinController;
import com.cydalor.viggle.dialogs.PerkFacebookLikeDialog;
import com.cydalor.viggle.util.ViggleLog;

import java.util.Map;

public enum  PerkFacebookLikeDialogController {
    INSTANCE;

    private static final String LOG_TAG = PerkFacebookLikeDialogController.class.getSimpleName();

    /**
     * Returns false whenever the cached user is known to have liked Perk, and true when the
     * check-in gate is skipped. Otherwise it returns true only once at least five check-ins have
     * been added since the count stored at the last show. Example: stored 12, with 3 music plus 14
     * TV check-ins, gives 17 − 12 = 5, so the dialog is due; at 16 it is not.
     */
    public boolean shouldShowPerkFacebookLikeDialog(Context aContext, boolean aShouldCheckIfEnoughShowsCheckedIn) {
        PerkUserController perkUserController = PerkUserController.INSTANCE;

        // If user has already liked perk on Facebook we are not going to show the dialog
        if (perkUserController.hasUserLikedPerkOnFacebook(aContext)) {
            return false;
        }

        // We shouldn't check if we have enough shows checked in
        if (!aShouldCheckIfEnoughShowsCheckedIn) {
            return true;
        }

        ShowCheckinController showCheckinController = ShowCheckinController.INSTANCE;
        long tvCheckins = showCheckinController.getTVCheckinsCount(aContext);

        PreferencesController.UserLongPreferences userLongPreference =
                PreferencesController.UserLongPreferences.MUSIC_CHECKINS_COUNT;
        long musicCheckins = userLongPreference.getValue(aContext);

        long totalCheckins = musicCheckins + tvCheckins;
        long lastShowCheckinCountOnThisDialog = PreferencesController.UserLongPreferences.
                LAST_CHECKIN_COUNT_PERK_FACEBOOK_LIKE_DIALOG_SHOWN.getValue(aContext);
        return totalCheckins - lastShowCheckinCountOnThisDialog >= 5;
    }

    /**
     * Returns false without showing anything when there is no fragment manager or a dialog with
     * the same tag is already visible; otherwise it shows a new dialog and returns true.
     */
    public boolean showPerkFacebookLikeDialog(FragmentActivity aActivity, String aReferrer,
                                              DialogInterface.OnDismissListener aOnDismissListener) {
        FragmentManager fragmentManager = aActivity.getSupportFragmentManager();
        if (fragmentManager == null) {
            ViggleLog.logError(LOG_TAG, "Fragment manager is not valid, " +
                    "that's why cannot show the Perk Facebook dialog");
            return false;
        }

        // This tag must match the one passed to show below, or an existing dialog would not be
        // found and duplicates could stack.
        Fragment fragment = fragmentManager.findFragmentByTag("PerkFacebookLikeDialog");
        if (fragment != null && fragment instanceof PerkFacebookLikeDialog) {
            boolean isShowing = fragment.isVisible();
            if (isShowing) {
                return false;
            }

            // Otherwise, dismiss existing dialog before showing a new one
            ((PerkFacebookLikeDialog)fragment).dismiss();
        }

        PerkFacebookLikeDialog perkFacebookLikeDialog = new PerkFacebookLikeDialog();
        if (aOnDismissListener != null) {
            perkFacebookLikeDialog.setOnDismissListener(aOnDismissListener);
        }
        Bundle args = new Bundle();
        // The dialog is marked as not incentivized; the same flag is sent in the analytics
        // parameters below.
        args.putBoolean("should_incentivize", false);
        args.putString("referrer", aReferrer);
        perkFacebookLikeDialog.setArguments(args);
        perkFacebookLikeDialog.show(fragmentManager, "PerkFacebookLikeDialog");

        // The dialog supplies its own base tracking parameters, and the incentive flag and
        // referrer are added to them.
        Map<String, String> params = perkFacebookLikeDialog.getTrackingEventParameters();
        params.put("incentive_dialog", Boolean.toString(false));
        params.put("referrer", aReferrer);
        AnalyticsManager.getInstance(aActivity).trackManualEvent(AnalyticsManager
                .ManualTrackingEvent.EVENT_PERK_FB_LIKE_DIALOG_OPENED, params, aActivity);

        ShowCheckinController showCheckinController = ShowCheckinController.INSTANCE;
        long tvCheckins = showCheckinController.getTVCheckinsCount(aActivity);

        PreferencesController.UserLongPreferences userLongPreference =
                PreferencesController.UserLongPreferences.MUSIC_CHECKINS_COUNT;
        long musicCheckins = userLongPreference.getValue(aActivity);

        long totalCheckins = musicCheckins + tvCheckins;
        // Recording the combined count at show time makes the five check-in gap in
        // shouldShowPerkFacebookLikeDialog count again from now.
        PreferencesController.UserLongPreferences.LAST_CHECKIN_COUNT_PERK_FACEBOOK_LIKE_DIALOG_SHOWN.
                setValue(aActivity, totalCheckins);
        return true;
    }
}
