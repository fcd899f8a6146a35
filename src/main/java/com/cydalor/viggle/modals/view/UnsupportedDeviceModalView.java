package com.cydalor.viggle.modals.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.login.AuthenticationController;
import com.cydalor.viggle.util.GeneralUtils;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.util.PerkLogger;

import java.util.Map;

/**
 * The modal view for informing users that their device is not supported.
 */
public class UnsupportedDeviceModalView extends GenericActionModalView implements GenericActionModalView.OnButtonClickListener,
        GenericActionModalView.OnButtonEventParameterCallback {

    /**
     * The TAG for the logger.
     */
    private static final String LOG_TAG = UnsupportedDeviceModalView.class.getSimpleName();

    /**
     * Instantiates a new object of the class {@link UnsupportedDeviceModalView}.
     *
     * @param context The context used to read the texts.
     */
    public UnsupportedDeviceModalView(Context context) {
        // Only one button text is passed. The right or bottom handler below treats its button as
        // not shown.
        super(context.getString(R.string.unsupported_device_title), context.getString(R.string.unsupported_device_description), context.getString(R.string.unsupported_device_logout_btn_text),
                null, null, null);

        // Register the click listener for button actions.
        super.setOnButtonClickListener(this);
        // The parameter callback returns no extra event parameters for either button.
        super.setOnButtonEventParameterCallback(this);

        // Prohibit the modal from hiding when button clicked.
        super.setShouldDismissDialogOnButtonClick(false);
    }

    /**
     * This handler is expected never to fire, so it only logs the call.
     */
    @Override
    public void onRightOrBottomButtonClicked(ViggleButton viggleButton) {
        // This button is not shown, so only log the call.
        PerkLogger.logError(LOG_TAG, "Called in the callback of right button which is not shown");
    }

    @Override
    public void onLeftOrTopButtonClicked(ViggleButton viggleButton) {
        // First, log out the user if applicable.
        Activity activity = (Activity) viggleButton.getContext();
        // The user is logged out only when both the session and the user details are valid.
        // Otherwise the activity is just finished. The button's context must be an Activity for
        // the cast above.
        if (AuthenticationController.INSTANCE.isAuthenticationSessionValid(activity) && PerkUserController.INSTANCE.areUserDetailsValid(activity)) {
            GeneralUtils.logOut(activity);
        } else // otherwise, just close the activity.
        {
            activity.finish();
        }

        // Then, terminate the application as it's not supported.
        System.exit(0);
    }

    @Override
    public String getDialogName() {
        return "unsupported_device";
    }

    @Override
    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View viggleButton) {
        return null;
    }

    @Override
    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View viggleButton) {
        return null;
    }
}
