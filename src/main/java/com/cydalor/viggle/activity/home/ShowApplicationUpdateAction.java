package com.cydalor.viggle.activity.home;

import android.os.Handler;
import android.os.Looper;

import com.cydalor.viggle.controller.settings.OnSettingsUpdatedListener;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.modals.view.ActionModalView;
import com.cydalor.viggle.model.perk.settings.Settings;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

/**
 * This class is used as the {@link ExecutableAction} class that is responsible for showing the application update dialog (if applicable).
 */
class ShowApplicationUpdateAction extends ExecutableAction implements OnSettingsUpdatedListener, ActionModalView.OnActionModalDismissedListener {
    /** Used for logging debugging information */
    private static final String LOG_TAG = HomeActivity.class.getSimpleName() + "_" + ShowApplicationUpdateAction.class.getSimpleName();

    /** The reference of home activity {@link HomeActivity} inside which the update modals are shown */
    private PerkWeakReference<HomeActivity> mHomeActivityRef = null;

    @Override
    public void execute(HomeActivity activity) {
        PerkLogger.d(LOG_TAG, "Showing application update modal if update available");
        mHomeActivityRef = new PerkWeakReference<>(activity);
        // This instance receives onSettingsUpdated once the controller has refreshed the settings.
        SettingsController.INSTANCE.updateSettings(activity, this, true);
    }

    @Override
    public void onSettingsUpdated(Settings settings) {
        // get() leaves the reference in place, because promptUserIfUsingUnsupportedDevice takes it
        // next.
        final HomeActivity activity = mHomeActivityRef != null ? mHomeActivityRef.get() : null;

        if(activity == null) {
            PerkLogger.logError(LOG_TAG, "Reference of home activity is not valid any more, that's why cannot complete the action when response is received from settings API.");
            return;
        }

        promptUserIfUsingUnsupportedDevice();
    }

    @Override
    public void onActionModalDismissed(ActionModalView actionModalView, boolean isUserCancelled) {
        //Show the next modal only after a short delay following the dismissed one
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                promptUserIfUsingUnsupportedDevice();
            }
        }, 100);
    }

    /**
     * Prompt user if the application is being run on unsupported device (if applicable)
     */
    private void promptUserIfUsingUnsupportedDevice() {
        PerkLogger.d(LOG_TAG, "Showing unsupported device modal if application used on unsupported device");
        // The reference is consumed here. Any later call before the next execute finds null, logs
        // and returns.
        HomeActivity activity = mHomeActivityRef != null ? mHomeActivityRef.remove() : null;
        mHomeActivityRef = null;

        if(activity == null) {
            PerkLogger.e(LOG_TAG, "Reference of home activity is not valid any more, that's why cannot complete the action when user has dimissed application update modal.");
            return;
        }

        // The action completes here only when the controller reports that no unsupported-device
        // modal was shown.
        if(!SettingsController.INSTANCE.promptUserIfUsingUnsupportedDevice(activity)) {
            notifyActionCompleteEvent();
        }
    }
}
