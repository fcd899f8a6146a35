/*
 * Handles the email-share button and the confirmation shown after an email share. A tap starts the
 * email share through ShareController, with this object as the listener. A successful EMAIL share
 * only raises a flag. The hosting activity's next onResume turns that flag into a completion modal
 * built from server settings. The flag is how a share result waits for the activity to come back
 * to the foreground before the modal is shown.
 */
package com.cydalor.viggle.activity.social;

import android.app.Activity;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.controller.social.ShareController;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.model.perk.settings.ViggleSettings;
import com.cydalor.viggle.view.ViggleButton;

class EmailShareHandler implements View.OnClickListener, ShareController.OnShareEventCompleteListener {

    private EmailShareHandler emailShareHandler = null;
    private boolean shouldShowEmailShareCompleteDialog = false;

    EmailShareHandler(ViggleButton emailShareButton) {
        emailShareButton.setOnClickListener(this);
    }

    /**
     * Called from SocialShareActivity.onResume, so this runs on every resume but shows the modal
     * only after a successful email share.
     */
    void onResume(Activity activity) {
        if (!shouldShowEmailShareCompleteDialog) return;
        // The flag is cleared before the modal is built, so later resumes do not show it again.
        shouldShowEmailShareCompleteDialog = false;
        EmailSharingCompleteDialogButtonClickListener buttonClickListener = new EmailSharingCompleteDialogButtonClickListener();

        final ViggleSettings viggleSettings = SettingsController.INSTANCE.getViggleSettings();
        // One listener instance fills both the click and the event-parameter slots of the modal.
        GenericActionModalView emailShareModal = new GenericActionModalView(
                viggleSettings.getTellFriendsEmailDoneHead(activity),
                viggleSettings.getTellFriendsEmailDoneBody(activity),
                viggleSettings.getTellFriendsEmailDoneCTA(activity),
                activity.getString(R.string.close),
                GenericActionModalView.ButtonOrientation.VERTICAL,
                buttonClickListener,
                buttonClickListener);
        emailShareModal.show(activity);
    }

    @Override
    public void onSuccess(ShareController.ShareType shareType) {
        switch (shareType) {
            case EMAIL:
                // Only EMAIL results raise the flag; other share types leave it unchanged.
                shouldShowEmailShareCompleteDialog = true;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The button's context must be an Activity, because the cast is unchecked.
        ShareController.INSTANCE.shareViaEmail((Activity)v.getContext(), this);
    }

    @Override
    public void onFailure(ShareController.ShareType shareType, String errorMessage) {

    }
}
