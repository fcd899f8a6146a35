/*
 * Links or unlinks a Twitter account through a checkbox whose state changes only through
 * updatePreference. Checking asks TwitterController to link with this object as listener;
 * onSuccess then reads the screen name and marks the box linked. onFailure unchecks the box,
 * unlinks and shows any error text. Unchecking unlinks and resets at once. Every path needs a
 * current activity; when there is none, the error is logged.
 */
package com.cydalor.viggle.settings.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.social.TwitterController;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.util.ApplicationUtil;
import com.jalsafen.util.PerkLogger;

/**
 * User can login to Twitter using this preference. If user has already logged in, user can logout from it using the
 * preference.
 */
public class LinkTwitterAccountPreference extends ViggleCheckBoxPreference
        implements Preference.OnPreferenceChangeListener, TwitterController.ActionListener {

    private static final String LOG_TAG = LinkTwitterAccountPreference.class.getSimpleName();

    public LinkTwitterAccountPreference(Context context) {
        super(context);
        initialize();
    }

    public LinkTwitterAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LinkTwitterAccountPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinkTwitterAccountPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();

        // Without an activity the change is refused and nothing else happens.
        if (currentActivity == null) {
            PerkLogger.logError(LOG_TAG, "There is no valid activity associated with the preference.");
            return false;
        }

        boolean isChecked = (boolean) newValue;
        if (isChecked) {
            // Linking finishes asynchronously, through onSuccess or onFailure.
            TwitterController.INSTANCE.linkTwitterAccount(currentActivity, this);
        } else {
            // Logout from Twitter.
            TwitterController.INSTANCE.unlinkTwitterAccount(currentActivity);
            // Reset before tracking so the event reports OFF.
            updatePreference(false, R.string.toggle_link_to_twitter_title, null);
            trackClick();
        }

        // Always false, so the framework never toggles the box; only the calls to updatePreference
        // do.
        return false;
    }

    @Override
    public void onSuccess() {
        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (currentActivity == null) {
            PerkLogger.logError(LOG_TAG, "There is no valid activity associated with the preference.");
            return;
        }

        // The screen name is read from the controller after linking succeeds and becomes the
        // summary.
        String name = TwitterController.INSTANCE.getScreenName(currentActivity);
        updatePreference(true, R.string.toggle_link_to_twitter_title_logged_in, name);
        trackClick();
    }

    @Override
    public void onFailure(TwitterController.ErrorType errorType, String errorMessage) {
        // Unchecked first, so the box is reset even when the activity check below returns early.
        updatePreference(false, R.string.toggle_link_to_twitter_title, null);

        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (currentActivity == null) {
            PerkLogger.logError(LOG_TAG, "There is no valid activity associated with the preference.");
            return;
        }

        // Unlinking needs the activity, so it is skipped when none is current.
        TwitterController.INSTANCE.unlinkTwitterAccount(currentActivity);

        // A failure with no message ends silently, leaving only the unchecked box.
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }

        Bundle args = GenericNotificationView.getNotificationArgs(
                getContext().getString(R.string.notification_title_error), errorMessage);
        TimedNotificationPopup.INSTANCE.showNotification(currentActivity, TimedNotificationPopup.NotificationType.GENERIC, args);
    }

    private void initialize() {
        // Base click tracking is turned off because trackClick runs after the outcome, so the
        // event records the final ON or OFF.
        setShouldTrackOnClick(false);
        setOnPreferenceChangeListener(this);
    }
}
