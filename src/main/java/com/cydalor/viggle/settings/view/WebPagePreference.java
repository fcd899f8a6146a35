/*
 * Opens a web page inside the current activity's fragment container when the preference is
 * clicked. After the base class tracks the click, onClick needs a current FragmentActivity and an
 * intent with a non-empty action or data URI. An action takes precedence: it selects either a URL
 * from the settings or a fixed profile or forgot-password page. Without an action, the intent's
 * URI is opened directly. The click listener only consumes the click.
 */
package com.cydalor.viggle.settings.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.settings.SettingsController;
import com.cydalor.viggle.controller.webpage.PerkWebPageController;
import com.cydalor.viggle.util.ApplicationUtil;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.webview.PerkPageType;

/**
 * This is base class to support preference to open a web view. The preference's intent supplies either an action
 * or a URL of the web page to open.
 */
public class WebPagePreference extends VigglePreference implements Preference.OnPreferenceClickListener {

    private static final String LOG_TAG = WebPagePreference.class.getSimpleName();

    public WebPagePreference(Context context) {
        super(context);
        setOnPreferenceClickListener(this);
    }

    public WebPagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(this);
    }

    public WebPagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnPreferenceClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebPagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOnPreferenceClickListener(this);
    }

    @Override
    protected void onClick() {
        // The base click is tracked first, so the event is logged even when the checks below stop
        // the page from opening.
        super.onClick();

        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
        // The page is opened as a fragment in R.id.fragment_container, which needs a
        // FragmentActivity.
        if (currentActivity == null || !(currentActivity instanceof FragmentActivity)) {
            PerkLogger.logError(LOG_TAG, "Context of the preference is not valid");
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            PerkLogger.logError(LOG_TAG, "Intent for web page preference is invalid");
            return;
        }

        String action = intent.getAction();
        Uri uri = intent.getData();
        // Stops only when both the action and the URI are empty.
        if (TextUtils.isEmpty(action) && (uri == null || TextUtils.isEmpty(uri.toString()))) {
            PerkLogger.logError(LOG_TAG, "Both action and URL for web page preference is invalid");
            return;
        }

        // When both are present the action wins and the URI is ignored.
        if (!TextUtils.isEmpty(action)) {
            openWebPageWithAction((FragmentActivity) currentActivity, action);
        } else {
            // uri is non-null here: the action is empty, so the check above proved the URI
            // non-empty.
            PerkWebPageController.INSTANCE.openPerkWebPage((FragmentActivity) currentActivity,
                    uri.toString(), R.id.fragment_container, false);
        }
    }

    private void openWebPageWithAction(FragmentActivity fragmentActivity, String action) {
        String url = null;

        // Two actions open fixed page types and return at once; the others resolve a URL from the
        // settings; an unknown action leaves url null and opens nothing.
        switch (action) {
            case "com.cydalor.viggle.intent.action.OPEN_CHANNEL_LIST":
                url = SettingsController.INSTANCE.getViggleSettings().getViggleSupportedChannelsUrl();
                break;
            case "com.cydalor.viggle.intent.action.OPEN_MY_ACCOUNT":
                PerkWebPageController.INSTANCE.openPerkWebPage(fragmentActivity, PerkPageType.PROFILE, R.id.fragment_container);
                return;
            case "com.cydalor.viggle.intent.action.OPEN_PRIVACY_POLICY":
                url = SettingsController.INSTANCE.getViggleSettings().getPrivacyPolicyUrl();
                break;
            case "com.cydalor.viggle.intent.action.OPEN_TERMS_OF_LOYALTY":
                url = SettingsController.INSTANCE.getViggleSettings().getLoyaltyTermsUrl();
                break;
            case "com.cydalor.viggle.intent.action.OPEN_TERMS_OF_USE":
                url = SettingsController.INSTANCE.getViggleSettings().getTermsOfServiceUrl();
                break;
            case "com.cydalor.viggle.intent.action.RESET_PASSWORD":
                PerkWebPageController.INSTANCE.openPerkWebPage(fragmentActivity, PerkPageType.FORGOT_PASSWORD, R.id.fragment_container);
                return;
            default:
                PerkLogger.logError(LOG_TAG, "Type of action is not supported: " + action);
        }

        // A null or empty URL from the settings opens nothing and logs nothing.
        if (!TextUtils.isEmpty(url)) {
            PerkWebPageController.INSTANCE.openPerkWebPage(fragmentActivity, url, R.id.fragment_container, false);
        }
    }

    @Override
    String getTrackingEventName() {
        return "WEB_PAGE_PREFERENCE_ITEM_CLICK";
    }

    /**
     * Returning true also stops the framework from starting the preference's intent as an
     * activity, since the intent only carries the action or URL.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Consumes the click; the web page is opened from onClick().

        return true;
    }
}
