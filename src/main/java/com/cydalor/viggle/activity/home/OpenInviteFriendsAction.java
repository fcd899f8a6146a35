/*
 * Builds the intent for the share screen. The message, title and button text are read from the
 * current settings each time the action runs.
 */
package com.cydalor.viggle.activity.home;

import android.app.Activity;
import android.content.Intent;

import com.cydalor.viggle.activity.social.SocialShareActivity;
import com.cydalor.viggle.activity.social.Source;
import com.cydalor.viggle.controller.settings.SettingsController;

/**
 * Defines behavior for opening the share screen
 */
class OpenInviteFriendsAction extends OpenActivityAction {

    @Override
    Intent getOpeningActivityIntent(Activity fromActivity) {

        // Reading the settings each time means a change to the settings appears without restarting
        // the app.
        String buttonText = SettingsController.INSTANCE.getViggleSettings()
                .getTellFriendsSocialShareSectionPostButtonText(fromActivity);
        Intent actionIntent = new Intent(fromActivity, SocialShareActivity.class);
        // The extras keys must match the keys the share screen reads: "social_share_message",
        // "social_share_title", "source" and "social_share_button_title".
        actionIntent.putExtra("social_share_message",
                SettingsController.INSTANCE.getViggleSettings()
                        .getTellFriendsSocialShareMessage(fromActivity));
        actionIntent.putExtra("social_share_title",
                SettingsController.INSTANCE.getViggleSettings()
                        .getTellFriendsSocialShareSectionTitle(fromActivity));
        // Tags the share with where it came from, so the share screen can tell this entry point
        // apart from others.
        actionIntent.putExtra("source", Source.TELL_YOUR_FRIEND_SHARE);
        actionIntent.putExtra("social_share_button_title", buttonText);

        return actionIntent;
    }
}
