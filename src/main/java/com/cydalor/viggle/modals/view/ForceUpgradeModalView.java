/*
 * Shows a modal that asks the user to upgrade the app, built on the generic action modal with a
 * vertical layout. The bottom button text is null, so only the top button is shown. After the
 * superclass constructor runs, this view registers itself as both the click listener and the
 * event-parameter callback. It also turns off dismiss-on-click, so the modal stays up after the
 * button is pressed. Tapping the button opens an install source chosen by the build mode.
 */
package com.cydalor.viggle.modals.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.model.perk.settings.ViggleSettings;
import com.cydalor.viggle.util.Constants;
import com.cydalor.viggle.util.IntentUtil;
import com.cydalor.viggle.view.ViggleButton;
import com.jalsafen.request.model.update.App;

import java.util.Map;

public class ForceUpgradeModalView extends GenericActionModalView implements GenericActionModalView.OnButtonClickListener, GenericActionModalView.OnButtonEventParameterCallback {

    private final App mAppDetails;

    public ForceUpgradeModalView(Context context, App appDetails) {
        super(context.getString(R.string.force_upgrade_title),
                SettingsController.INSTANCE.getViggleSettings().getForceUpgradeMessage(context),
                context.getString(R.string.force_upgrade_button_text),
                null,
                ButtonOrientation.VERTICAL,
                null,
                null);
        setOnButtonClickListener(this);
        setOnButtonEventParameterCallback(this);
        setShouldDismissDialogOnButtonClick(false);
        mAppDetails = appDetails;
    }

    @Override
    public void onLeftOrTopButtonClicked(ViggleButton button) {
        Context context = button.getContext();
        // Non-production builds try to launch a distribution client by package name, and any
        // exception from that launch falls back to viewing a web page. Production builds open the
        // app details' store URL, or the settings' upgrade URL when the store URL is null or
        // empty.
        if (Constants.BUILD_MODE != Constants.BuildMode.PROD
                && Constants.BUILD_MODE != Constants.BuildMode.PROD_WITH_LOGS) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage("net.hockeyapp.client"));
            } catch (Exception e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://rink.hockeyapp.net/apps/HOCKEYAPP_APP_ID_PLACEHOLDER")));
            }
        } else {
            ViggleSettings settings = SettingsController.INSTANCE.getViggleSettings();
            IntentUtil.openUrl(
                    context,
                    TextUtils.isEmpty(mAppDetails.getStoreUrl()) ? settings.getApplicationUpgradeUrl() : mAppDetails.getStoreUrl()
            );
        }
    }

    @Override
    public void onRightOrBottomButtonClicked(ViggleButton button) {
    }

    @Override
    public String getDialogName() {
        return "force_upgrade";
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
