/*
 * Button behaviour for the email-share completion modal. The right or bottom button closes the
 * screen that hosts the modal. The left or top button does nothing. The modal reports a fixed
 * dialog name and no extra event parameters.
 */
package com.cydalor.viggle.activity.social;

import android.app.Activity;
import android.view.View;

import com.cydalor.viggle.modals.view.GenericActionModalView;
import com.cydalor.viggle.view.ViggleButton;

import java.util.Map;

class EmailSharingCompleteDialogButtonClickListener
        implements GenericActionModalView.OnButtonClickListener, GenericActionModalView.OnButtonEventParameterCallback {

    @Override
    public void onRightOrBottomButtonClicked(ViggleButton bottomButton) {
        // The button's context is cast to Activity, so the modal must be shown inside an activity;
        // finishing it ends the share screen.
        Activity activity = (Activity) bottomButton.getContext();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onLeftOrTopButtonClicked(ViggleButton leftOrTopButton) {
    }

    @Override
    public String getDialogName() {
        // Constant name under which this modal is reported.
        return "email_sharing_completion";
    }

    @Override
    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View view) {
        return null;
    }

    @Override
    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View view) {
        return null;
    }
}
