/*
 * Receives the result of the Facebook login that an executor starts when its token or permissions
 * are not usable, and then resumes that executor. A successful login with a usable token runs the
 * executor's action with the new token and the saved data. Cancel, error or an unusable token are
 * reported as FACEBOOK_ACCESS_NOT_AUTHORIZED through the executor, which notifies its listener and
 * drops it.
 */
package com.cydalor.viggle.controller.social.facebook;

import android.app.Activity;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

class FacebookLoginListener implements FacebookCallback<LoginResult> {

    private static final String LOG_TAG = FacebookController.class.getSimpleName() + "_" +
            FacebookLoginListener.class.getSimpleName();

    private final ActionExecutor actionExecutor;
    private final Parcelable data;

    private PerkWeakReference<Activity> activityRef;

    FacebookLoginListener(Activity activity, ActionExecutor actionExecutor, Parcelable data) {

        activityRef = new PerkWeakReference<>(activity);
        this.actionExecutor = actionExecutor;
        this.data = data;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {

        AccessToken newAccessToken = loginResult != null ? loginResult.getAccessToken() : null;
        // Passing false checks only the token (not expired and with a user id), not the loaded
        // Profile that the first check in ActionExecutor.execute also demands.
        if (!FacebookController.INSTANCE.hasValidAccessToken(newAccessToken, false)) {
            notifyUnauthorizedError();
            return;
        }

        Activity activity = activityRef.remove();
        // Without an activity the follow-up request has no host, so the action ends with an OTHER
        // error.
        if (activity == null) {

            final String errorMessage = "Reference of activity is not valid when facebook login request is executed successfully.";

            PerkLogger.logError(LOG_TAG, errorMessage);

            actionExecutor.notifyError(ErrorType.OTHER, null, null);
            return;
        }

        actionExecutor.execute(activity, newAccessToken, data);
    }

    @Override
    public void onCancel() {
        PerkLogger.w(LOG_TAG, "User has cancelled the action for requesting permissions");
        notifyUnauthorizedError();
    }

    @Override
    public void onError(FacebookException exception) {
        PerkLogger.logErrorWithCause(LOG_TAG, "Error while requesting permissions", exception);
        notifyUnauthorizedError();
    }

    private void notifyUnauthorizedError() {
        // Clearing before notifying releases the activity, since no follow-up request will use it.
        activityRef.clear();
        actionExecutor.notifyError(ErrorType.FACEBOOK_ACCESS_NOT_AUTHORIZED, null, null);
    }
}
