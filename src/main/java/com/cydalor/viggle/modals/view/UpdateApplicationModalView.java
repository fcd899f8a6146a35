package com.cydalor.viggle.modals.view;

import android.content.Context;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.view.ViggleButton;

import java.util.Map;

/**
 * The modal view for the prompting users to update their application, if not yet done.
 */
public class UpdateApplicationModalView extends GenericActionModalView implements GenericActionModalView.OnButtonClickListener,
        GenericActionModalView.OnButtonEventParameterCallback {

    /**
     * Instantiates a new object of the class {@link UpdateApplicationModalView}.
     *
     * @param context The context used to read the texts.
     */
    public UpdateApplicationModalView(Context context) {
        // Two button texts are passed. Dismissal on button click keeps its default here, unlike
        // UnsupportedDeviceModalView.
        super(context.getString(R.string.upgrade_application_title), context.getString(R.string.upgrade_application_description), context.getString(R.string.maybe_later_button_text),
                context.getString(R.string.upgrade_application_button_text), null, null);

        // Register the click listener for button actions.
        super.setOnButtonClickListener(this);
        super.setOnButtonEventParameterCallback(this);
    }

    @Override
    public void onRightOrBottomButtonClicked(ViggleButton viggleButton) {
        // User clicked to update. So, open the user to the store.
        String upgradeUrl = SettingsController.INSTANCE.getViggleSettings().getApplicationUpgradeUrl();
        // The upgrade URL is read from settings at click time, so it reflects the settings loaded
        // when the button is clicked.
        IntentUtil.openUrl(viggleButton.getContext(), upgradeUrl);
    }

    @Override
    public String getDialogName() {
        return "update_available";
    }

    @Override
    public Map<String, String> getLeftOrTopButtonAdditionalEventParameters(View viggleButton) {
        return null;
    }

    @Override
    public Map<String, String> getRightOrBottomButtonAdditionalEventParameters(View viggleButton) {
        return null;
    }

    /**
     * "Maybe later" takes no action of its own beyond the modal's default click handling.
     */
    @Override
    public void onLeftOrTopButtonClicked(ViggleButton viggleButton) {
        // do nothing.
    }
}
