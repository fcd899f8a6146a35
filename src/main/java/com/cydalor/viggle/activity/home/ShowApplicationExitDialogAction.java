/*
 * Shows the home screen's exit confirmation modal and waits for the user's choice. execute stores
 * a weak reference to the home activity and shows the modal, with this object as both click
 * listener and event-parameter callback. The right or bottom button takes the activity back out of
 * that reference and finishes it. The left or top button only drops the reference.
 */
package com.cydalor.viggle.activity.home;

import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.Map;

/**
 * This class is used as the {@link ExecutableAction} class that is responsible for showing the application exit dialog when command to
 * execute this action is received.
 */
class ShowApplicationExitDialogAction extends ExecutableAction implements GenericActionModalView.OnButtonClickListener, GenericActionModalView.OnButtonEventParameterCallback {
    /** Used for logging debugging information */
    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" + ShowApplicationExitDialogAction.class.getSimpleName();

    /** The reference of home activity {@link HomeActivity} inside which exit dialog is shown */
    private PerkWeakReference<HomeActivity> mHomeActivityRef = null;

    @Override
    public void execute(HomeActivity activity) {
        // Kept only so a later right or bottom click can finish this activity; each click handler
        // drops it afterwards.
        mHomeActivityRef = new PerkWeakReference<>(activity);
        // Passing this twice routes both button clicks and the modal's requests for dialog name
        // and event parameters back to this class.
        GenericActionModalView applicationExitModal = new GenericActionModalView(activity.getString(R.string.home_exit_title),
                                                                         activity.getString(R.string.home_exit_body),
                                                                         activity.getString(R.string.cancel),
                                                                         activity.getString(R.string.home_exit_okay),
                                                                         this, this);

        applicationExitModal.show(activity);
    }

    @Override
    public void onLeftOrTopButtonClicked(ViggleButton button) {
        // Guards against a click arriving after the reference was already cleared by an earlier
        // click.
        if (mHomeActivityRef != null) {
            mHomeActivityRef.clear();
        }

        mHomeActivityRef = null;
    }

    @Override
    public void onRightOrBottomButtonClicked(ViggleButton button) {
        // Yields null if the reference was already dropped by a previous click or no longer holds
        // the activity.
        HomeActivity activity = mHomeActivityRef != null ? mHomeActivityRef.remove() : null;
        mHomeActivityRef = null;

        if(activity == null) {
            PerkLogger.logError(LOG_TAG, "Reference of home activity is not valid any more, " +
                                    "that's why finish the activity when user has choosen to do so.");
            return;
        }

        activity.finish();
    }

    @Override
    public String getDialogName() {
        // Fixed name this modal reports to the event callback.
        return "exit_viggle";
    }

    @Override
    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View view) {
        // Null means the button click carries no extra event parameters.
        return null;
    }

    @Override
    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View view) {
        return null;
    }
}
