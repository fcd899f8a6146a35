package com.cydalor.viggle.activity.home;

import android.content.DialogInterface;

import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.PerkFacebookLikeDialogController;
import com.jalsafen.util.PerkLogger;

/**
 * This class is used as the {@link ExecutableAction} class that is responsible for asking user to like the Facebook page
 * when command to execute this action is received.
 */
@AnonymousClassAnnotation
class ShowFacebookLikeDialogAction extends ExecutableAction implements DialogInterface.OnDismissListener {
    /** Used for logging debugging information */
    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" + ShowFacebookLikeDialogAction.class.getSimpleName();

    /** Flag indicating whether this class should decide whether to show Facebook like modal or not (based on last interval when it was shown) */
    private boolean mShouldCheckForLastShownTimestamp = false;

    /**
     * Set {@link #mShouldCheckForLastShownTimestamp} to <code>true</code> if this class should only show Facebook like modal only if necessary else not.
     *
     * @param shouldCheckForLastShownTimestamp Whether the last shown time of the modal is to be checked
     */
    void setShouldCheckForLastShownTimestamp(boolean shouldCheckForLastShownTimestamp) {
        mShouldCheckForLastShownTimestamp = shouldCheckForLastShownTimestamp;
    }

    @Override
    public void execute(HomeActivity activity) {
        boolean isPerkFacebookLikeDialogShown;

        PerkLogger.d(LOG_TAG, "Showing Facebook like modal if required");
        // && short-circuits, so the dialog is only attempted when it should be shown. The show
        // call's result says whether it actually appeared.
        isPerkFacebookLikeDialogShown = PerkFacebookLikeDialogController.INSTANCE.shouldShowPerkFacebookLikeDialog(activity, mShouldCheckForLastShownTimestamp)
                && PerkFacebookLikeDialogController.INSTANCE.showPerkFacebookLikeDialog(activity, "Application.Open", this);

        //Reset the flag after every use
        mShouldCheckForLastShownTimestamp = false;

        // With no dialog shown, onDismiss will never fire, so completion is reported here.
        if(!isPerkFacebookLikeDialogShown) {
            notifyActionCompleteEvent();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Dismissal of the shown dialog completes the action.
        notifyActionCompleteEvent();
    }
}
