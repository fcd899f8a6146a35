package com.cydalor.viggle.controller.social.facebook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;

public class FacebookController {

    /**
     * This is the single shared instance. Executors call back into it to validate tokens.
     */
    public static final FacebookController INSTANCE = new FacebookController();

    /**
     * This stays null until initialize runs. Before that, actions receive a null callback manager
     * and activity results are not handled.
     */
    private CallbackManager mCallbackManager = null;

    private FacebookController() {
    }

    public void executeAction(ViggleBaseActivity activity, Action action, ActionCompletionListener actionCompletionListener) {
        executeAction(activity, action, null, actionCompletionListener);
    }

    /**
     * Method wraps the executeAction of the actionExecutor instance for the action enum.
     *
     * @param activity                 The activity that will host the Facebook Graph Request.
     * @param action                   The action which will be performed for Facebook.
     * @param intentParcel             The additional data that this action may require to execute the operation.
     * @param actionCompletionListener The completion listener that will be notified about the result of the operation.
     */
    public void executeAction(ViggleBaseActivity activity, Action action, Parcelable intentParcel,
                              ActionCompletionListener actionCompletionListener) {
        // mCallbackManager is passed as it is, so it is null if initialize has not been called.
        action.actionExecutor.execute(activity, intentParcel, mCallbackManager, actionCompletionListener);
    }

    /**
     * Method returns a boolean value indicating whether user has authorized Facebook to be used
     * <p/>
     *
     * @return boolean true if there is authorized access to Facebook
     */
    public boolean hasUserAuthenticatedFacebook() {
        // This requires both an unexpired token with a user id and a current Profile with a
        // non-empty id.
        return hasValidAccessToken(AccessToken.getCurrentAccessToken(), true);
    }

    /**
     * Initialization method for the Facebook sdk.
     * <p/>
     *
     * @param application The android application instance that will host the sdk.
     */
    public void initialize(Application application) {

        FacebookSdk.sdkInitialize(application.getApplicationContext());
        // Login results reach registered callbacks only through this manager, via
        // onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();

        new ViggleAppEventsLogger(application);
    }

    /**
     * Method logs out of Facebook and updates preferences accordingly.
     * <p/>
     *
     * @param androidContext The context used to access the preferences.
     */
    public void logout(Context androidContext) {
        // The stored Facebook username is cleared only when user details are valid. The Facebook
        // logout below always runs.
        if (PerkUserController.INSTANCE.areUserDetailsValid(androidContext)) {
            PreferencesController.UserStringPreferences.FACEBOOK_USERNAME.setValue(androidContext, null);
        }

        LoginManager.getInstance().logOut();
    }

    /**
     * This method passes activity results to the Facebook sdk callbacks.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return true if the result was handled by the callback manager
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns false without touching the SDK when initialize has not run.
        return mCallbackManager != null && mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This method verifies whether the data access token is loaded from Facebook.
     *
     * @param currentAccessToken is the access token object which is retrieved from Facebook
     * @return boolean value indicating whether the access token has been fetched from Facebook
     */
    boolean hasValidAccessToken(AccessToken currentAccessToken, boolean checkUserProfile) {
        // Without the profile check, only the token must be non-null, unexpired and carry a
        // non-empty user id.
        if (!checkUserProfile) {
            return currentAccessToken != null && !currentAccessToken.isExpired()
                    && !TextUtils.isEmpty(currentAccessToken.getUserId());
        }

        // With the profile check, the current Profile must also exist and have a non-empty id.
        Profile currentProfile = Profile.getCurrentProfile();
        return (currentAccessToken != null && !currentAccessToken.isExpired()
                && !TextUtils.isEmpty(currentAccessToken.getUserId())) &&
                (currentProfile != null
                        && !TextUtils.isEmpty(currentProfile.getId()));
    }
}
