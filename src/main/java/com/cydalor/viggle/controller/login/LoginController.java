package com.cydalor.viggle.controller.login;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.R;
import com.cydalor.viggle.activity.ViggleBaseActivity;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.cydalor.viggle.controller.social.facebook.Action;
import com.cydalor.viggle.controller.social.facebook.FacebookController;
import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.model.perk.user.ViggleUser;
import com.cydalor.viggle.reference.ViggleWeakReference;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.util.PerkLogger;

import java.util.Calendar;

/**
 * Common point to perform login and registration related functions
 */
public class LoginController {
    /**
     * Holds the state of one login request at a time. Each login or register call replaces the
     * saved context, listener and type, so callbacks from an earlier request report to the newer
     * listener.
     */
    public final static LoginController INSTANCE = new LoginController();
    private static final String LOG_TAG = LoginController.class.getSimpleName();

    /**
     * Read and dropped by notifySuccess or notifyFailure, so each request's listener is told at
     * most once. When it is gone, nothing is notified.
     */
    private ViggleWeakReference<OnLoginAvailableListener> mOnLoginAvailableListener = null;
    private ViggleWeakReference<Context> mContextRef = null;
    /**
     * Set by every login and register entry point and cleared after each notification. A null
     * value at notify time is logged but still passed on.
     */
    private LoginType mLoginType = null;

    private LoginController() { }

    /**
     * Cleans data buffered to perform the login or registration operation
     */
    public void clearData() {
        resetOnLoginAvailableListenerReference();
        resetContextReference();
        mLoginType = null;
        PerkLogger.d(LOG_TAG, "Clearing data about login request");
    }

    /**
     * Tries to authenticate using email credentials
     *
     * @param context     Used to perform the request
     * @param emailOrMobileNumber The user's email or mobile number
     * @param password    The user's password
     * @param listener    Notified with the result of the request
     */
    public void loginWithEmail(Context context, String emailOrMobileNumber, String password, OnLoginAvailableListener listener) {
        // saveReferences clears whatever an earlier request left behind before storing the new
        // references.
        saveReferences(context, listener);
        mLoginType = LoginType.EMAIL;
        PerkLogger.d(LOG_TAG, "Logging in with email");
        AuthAPIRequestController.INSTANCE.authenticateWithEmail(context, emailOrMobileNumber, password,
                new LoginRequestListener(LoginRequestListener.RequestType.LOGIN));
    }

    /**
     * Tries to authenticate using the Facebook account of the user.
     *
     * @param activity  Used to perform the request
     * @param listener    Notified with the result of the request
     */
    public void loginWithFacebook(ViggleBaseActivity activity, OnLoginAvailableListener listener) {
        saveReferences(activity, listener);
        mLoginType = LoginType.FACEBOOK;
        PerkLogger.d(LOG_TAG, "Logging in with Facebook");
        FacebookController.INSTANCE.executeAction(activity, Action.FETCH_MINIMUM_USER_DETAILS, new FacebookUserDetailsFetchedListener(activity, LoginRequestListener.RequestType.LOGIN));
    }

    /**
     * Requests the servers to create a new user with the given details
     *
     * @param context     Used to perform the request
	 * @param emailOrMobileNumber    Used as the user name of the new account
     * @param password    Used as the password of the new account
     * @param name        The full name of the user
     * @param userName    The user handle of the user
     * @param dateOfBirth The date of birth of the user
     * @param gender      The gender of the user
     * @param listener    Notified with the result of the request
     */
    public void registerWithEmail(Context context, String emailOrMobileNumber, String password, String name, String userName, Calendar dateOfBirth, Gender gender, OnLoginAvailableListener listener) {
        saveReferences(context, listener);
        mLoginType = LoginType.EMAIL;
        // Gender and dateOfBirth must not be null: switching on a null enum throws, and so does
        // dateOfBirth.getTime(). Any gender other than MALE or FEMALE is sent as UNKNOWN.
        com.jalsafen.request.model.Gender perkGender;
        switch (gender) {
            case MALE: perkGender = com.jalsafen.request.model.Gender.MALE; break;
            case FEMALE: perkGender = com.jalsafen.request.model.Gender.FEMALE; break;
            default: perkGender = com.jalsafen.request.model.Gender.UNKNOWN; break;
        }
        PerkLogger.d(LOG_TAG, "Registering with email");
        // Only the user name travels to the post-registration step; date and gender are passed as
        // null.
        AuthAPIRequestController.INSTANCE.registerWithEmail(context, emailOrMobileNumber, password, name, perkGender, dateOfBirth.getTime(),
                new LoginRequestListener(LoginRequestListener.RequestType.REGISTRATION, userName, null, null));
    }

    /**
     * Tries to create a new user using the data read from the Facebook account
     * of the user.
     *
     * @param activity  Used to perform the request
     * @param listener    Notified with the result of the request
     */
    public void registerWithFacebook(ViggleBaseActivity activity, OnLoginAvailableListener listener) {
        saveReferences(activity, listener);
        mLoginType = LoginType.FACEBOOK;
        PerkLogger.d(LOG_TAG, "Registering with Facebook");
        FacebookController.INSTANCE.executeAction(activity, Action.FETCH_MINIMUM_USER_DETAILS, new FacebookUserDetailsFetchedListener(activity, LoginRequestListener.RequestType.REGISTRATION));
    }

    /**
     * Returns the currently saved context to be used by the request initiated
     * @return  The active context instance being used by the class or {@code null}
     * if context is not set or is not valid any more
     */
    /* package */
    Context getContext() {
        return null != mContextRef ?mContextRef.get() : null;
    }

    /**
     * @return The last type of login used to fetch user details
     */
    /* package */
    LoginType getLoginType() {
        return mLoginType;
    }

    /**
     * Allows the components used by the controller to notify the failure of the
     * current active login request
     *
     * @param errorType Represents the nature of error that occurred
     * @param errorMessage A brief description about the error
     */
     /* package */
    void notifyFailure(final ErrorType errorType, String errorMessage) {
        // The context is detached before the message is chosen. Strings come from resources when a
        // context is present and from fixed English text otherwise.
        final Context context = null != mContextRef ? mContextRef.remove() : null;
        mContextRef = null;

        // For these four types a server-supplied message is kept and only an empty one is
        // replaced. Network, forced update and all other types always overwrite the message.
        switch (errorType) {
            case UNAUTHORIZED:
            case SERVER_ERROR:
            case CLIENT_ERROR:
            case ACCOUNT_SUSPENDED:
                if (TextUtils.isEmpty(errorMessage))
                    errorMessage =  (null != context)
                            ? context.getString(R.string.login_error_message_server_error)
                            : "There is a problem with Viggle Service. Please try again after some time. If this error occurs often, please contact customer support.";
                break;
            case NETWORK_ERROR:
                errorMessage =  (null != context)
                        ? context.getString(R.string.login_error_message_network_error)
                        : "No internet connection. Please try again after connecting to the internet.";
                break;
            case FORCE_UPDATE:
                errorMessage = (null != context)
                        ? context.getString(R.string.login_error_message_force_update)
                        : "Your app is out of date. Please download the new version.";
                break;
            default:
                PerkLogger.logError(LOG_TAG, "Unexpected error while executing authentication request. Response code: " + errorType.getResponseCode() + "\tError message: " + errorMessage);
                errorMessage = (null != context) ? context.getString(R.string.login_error_message_server_error)
                        : "There is a problem with Viggle Service. Please try again after some time. If this error occurs often, please contact customer support.";
        }

        if (null == mLoginType) PerkLogger.logError(LOG_TAG, "Login type is not valid any more");
        // The reference is dropped before the callback, so a second notify for the same request
        // finds no listener.
        final OnLoginAvailableListener onLoginAvailableListener = null != mOnLoginAvailableListener ? mOnLoginAvailableListener.remove() : null;
        mOnLoginAvailableListener = null;

        if (null != onLoginAvailableListener)
            onLoginAvailableListener.onLoginFailure(mLoginType, errorMessage);

        // Cleared only after the callback, so the listener receives the type of the request that
        // failed.
        mLoginType = null;
        PerkLogger.d(LOG_TAG, "Notified listener about failed login event");
    }

    /**
     * Allows the components used by the controller to notify the successful
     * completion of current active login event
     *
     */
     /* package */
    void notifySuccess() {
        // notifySuccess resets the context and the login type, so anything reading them, such as
        // success analytics, must run first.
        resetContextReference();
        if (null == mLoginType) PerkLogger.logError(LOG_TAG, "Login type is not valid any more");
        final OnLoginAvailableListener listener = null != mOnLoginAvailableListener ? mOnLoginAvailableListener.remove() : null;
        mOnLoginAvailableListener = null;

        if (null != listener)
            listener.onLoginSuccess(mLoginType);

        mLoginType = null;
        PerkLogger.d(LOG_TAG, "Notified listener about successful login event");
    }

    /**
     * Allows the controller to update the details of the newly authenticated
     * user
     * @param context Used to update the details
     * @param viggleUser Represents the details of the authenticated user
     * @param shouldUpdateHeadendName   Indicates if the headend name should be updated
     */
    /* package */
    void updateViggleUserDetails(Context context, ViggleUser viggleUser, boolean shouldUpdateHeadendName) {
        // The TV provider name is refreshed only when requested and the user has no headend name.
        // A null user counts as having none.
        if (shouldUpdateHeadendName && TextUtils.isEmpty(null != viggleUser ? viggleUser.getHeadendName() : null))
            PerkUserController.INSTANCE.updateTVProviderName(context);

        // The Facebook user name preference is written only for Facebook logins that return a
        // non-empty user name.
        if (null != mLoginType && mLoginType == LoginType.FACEBOOK
                && null != viggleUser && !TextUtils.isEmpty(viggleUser.getUserName()))
            PreferencesController.UserStringPreferences.FACEBOOK_USERNAME.setValue(context, viggleUser.getUserName());
    }

    // Helper methods
    private void resetContextReference() {
        if (null != mContextRef) {
            mContextRef.clear();
            mContextRef = null;
        }
    }

    private void resetOnLoginAvailableListenerReference() {
        if (null != mOnLoginAvailableListener) {
            mOnLoginAvailableListener.clear();
            mOnLoginAvailableListener = null;
        }
    }

    private void saveReferences(Context context, OnLoginAvailableListener listener) {
        clearData();
        mContextRef = new ViggleWeakReference<>(context);
        mOnLoginAvailableListener = new ViggleWeakReference<>(listener);
    }
}
