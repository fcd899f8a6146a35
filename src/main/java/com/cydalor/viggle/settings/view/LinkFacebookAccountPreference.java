/*
 * Links or unlinks a Facebook account through a checkbox whose state is driven only by
 * updatePreference. Checking the box starts an asynchronous FacebookController fetch of minimal
 * user details, with this object as the callback. onSuccess then marks the box linked with the
 * user name as summary, and onFailure logs out, unchecks and shows an error popup. Unchecking logs
 * out and resets the box at once. The initial state comes from the stored Facebook user name.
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
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.social.facebook.Action;
import com.cydalor.viggle.controller.social.facebook.ActionCompletionListener;
import com.cydalor.viggle.controller.social.facebook.ErrorType;
import com.cydalor.viggle.controller.social.facebook.FacebookController;
import com.cydalor.viggle.controller.social.facebook.FacebookUser;
import com.cydalor.viggle.modals.TimedNotificationPopup;
import com.cydalor.viggle.modals.view.GenericNotificationView;
import com.cydalor.viggle.util.ApplicationUtil;
import com.jalsafen.util.PerkLogger;

import org.parceler.Parcels;

/**
 * User can login to Facebook using this preference. If user has already logged in, user can logout from it using the
 * preference.
 */
public class LinkFacebookAccountPreference extends ViggleCheckBoxPreference
        implements Preference.OnPreferenceChangeListener, ActionCompletionListener {

    private static final String LOG_TAG = LinkFacebookAccountPreference.class.getSimpleName();

    public LinkFacebookAccountPreference(Context context) {
        super(context);
        initialize(context);
    }

    public LinkFacebookAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public LinkFacebookAccountPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LinkFacebookAccountPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // executeAction takes a ViggleBaseActivity, so any other or missing activity is only
        // logged and the box keeps its state.
        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (currentActivity != null && currentActivity instanceof ViggleBaseActivity) {
            // A checkbox preference passes its proposed state as a Boolean, so the unboxing cast
            // holds.
            boolean isChecked = (boolean) newValue;
            if (isChecked) {
                FacebookController.INSTANCE.executeAction(
                        (ViggleBaseActivity) currentActivity, Action.FETCH_MINIMUM_USER_DETAILS, this);
            } else {
                // Logout from Facebook.
                FacebookController.INSTANCE.logout(currentActivity);
                // Reset before tracking so the tracked value reads OFF under the logged-out title.
                updatePreference(false, R.string.toggle_link_to_facebook_title, null);
                trackClick();
            }
        } else {
            PerkLogger.logError(LOG_TAG, "There is no valid activity associated with the preference.");
        }

        // Returning false stops the framework from toggling and persisting the box itself; on a
        // check, the state changes only when the login result arrives.
        return false;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        String userName = null;

        if (bundle != null) {
            // The user is read from the "user_liked_perk" key; if it is missing, the name stays
            // null and the summary is cleared, but the box is still marked linked.
            FacebookUser facebookUser =
                    Parcels.unwrap(bundle.getParcelable("user_liked_perk"));
            if (facebookUser != null) {
                userName = facebookUser.userName;
            }
        } else {
            PerkLogger.logError(LOG_TAG, "User name is not returned from Facebook SDK.");
        }

        updatePreference(true, R.string.toggle_link_to_facebook_title_logged_in, userName);
        // Tracking runs after the update, so the event reports ON.
        trackClick();
    }

    @Override
    public void onFailure(ErrorType errorType, String errorMessage, Bundle bundle) {
        // Logout and unchecking happen before the activity check, so the box is reset even when no
        // popup can be shown.
        FacebookController.INSTANCE.logout(getContext());
        updatePreference(false, R.string.toggle_link_to_facebook_title, null);

        Activity currentActivity = ApplicationUtil.INSTANCE.getCurrentActivity();
        if (currentActivity == null) {
            PerkLogger.logError(LOG_TAG, "There is no valid activity associated with the preference.");
            return;
        }

        String message = getErrorMessage(errorType, errorMessage);

        // The popup uses the error title and the message chosen by getErrorMessage.
        Bundle args = GenericNotificationView.getNotificationArgs(getContext().getString(R.string.notification_title_error), message);
        TimedNotificationPopup.INSTANCE.showNotification(currentActivity, TimedNotificationPopup.NotificationType.GENERIC, args, true);
    }

    private void initialize(Context context) {
        // Base click tracking is off because trackClick is called after the outcome is known, so
        // the event records the result rather than the tap.
        setShouldTrackOnClick(false);
        setOnPreferenceChangeListener(this);

        // A non-empty stored name starts the box checked with that name as summary; otherwise the
        // box keeps its defaults.
        String facebookUserName = PreferencesController.UserStringPreferences.FACEBOOK_USERNAME.getValue(context);
        if (!TextUtils.isEmpty(facebookUserName)) {
            updatePreference(true, R.string.toggle_link_to_facebook_title_logged_in, facebookUserName);
        }
    }

    private String getErrorMessage(ErrorType errorType, String errorMessage) {
        String message;
        // No internet connection gets a fixed string; every other error type uses the given
        // message, or the generic unknown-error text when that message is empty.
        switch (errorType) {
            case ERROR_NO_INTERNET_CONNECTION:
                message = getContext().getString(R.string.generic_error_internet_connection);
                break;
            default:
                message = TextUtils.isEmpty(errorMessage) ? getContext().getString(R.string.popup_unknown_error_message) : errorMessage;
                break;
        }

        return message;
    }
}
