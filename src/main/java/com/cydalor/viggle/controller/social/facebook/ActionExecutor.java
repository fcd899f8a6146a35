package com.cydalor.viggle.controller.social.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.cydalor.viggle.util.ConnectionUtils;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base action executor class which handles common parts such as authorization and error handling
 */
abstract class ActionExecutor {

    /**
     * hasValidPermissions checks a copy of this list, so every check and request uses the full
     * list of required permissions.
     */
    private final List<String> mFacebookPermissions;

    private PerkWeakReference<ActionCompletionListener> mActionCompletionListenerRef = null;

    ActionExecutor(List<String> facebookPermissions) {
        mFacebookPermissions = facebookPermissions;
    }

    /**
     * Subclasses return true to use the publish-permission login instead of the read-permission
     * one.
     */
    boolean shouldRequestPublishPermissions() {
        return false;
    }

    /**
     * This method will execute the action by this instance with the inputs that are given.
     *
     * @param activity         The activity which will host the processes of executing the action.
     * @param data             The additional data that this action may require.
     * @param callbackManager  The callback manager which will be attached to callback to requests.
     * @param completionlistener The listener which will handle the results of this executed action.
     */
    void execute(Activity activity, Parcelable data, CallbackManager callbackManager,
                 ActionCompletionListener completionlistener) {

        // The listener is stored before the network check so that the no-connection error below
        // can reach it.
        mActionCompletionListenerRef = new PerkWeakReference<>(completionlistener);

        if (!ConnectionUtils.isConnectedToNetwork(activity)) {
            notifyError(ErrorType.ERROR_NO_INTERNET_CONNECTION, null, null);
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The token check also requires a loaded Profile. The permission check runs only when the
        // token passes.
        if (!FacebookController.INSTANCE.hasValidAccessToken(accessToken, true) ||
                !hasValidPermissions(accessToken, mFacebookPermissions)) {
            // Login finishes in FacebookLoginListener. On success it calls the abstract execute,
            // and on failure it calls notifyError.
            requestFacebookPermissions(activity, mFacebookPermissions, data, callbackManager);
        } else {
            execute(activity, accessToken, data);
        }
    }

    /**
     * Method to notify the listener of the action that an unrecoverable error has occurred.
     *
     * @param errorType    The type of error to be notified.
     * @param errorMessage The developer error string that may be displayed to user.
     * @param errorBundle  The bundle that may contain additional information about the error.
     */
    void notifyError(ErrorType errorType, String errorMessage, Bundle errorBundle) {

        // The reference is dropped before the callback. A second notifyError or notifySuccess then
        // finds nothing, until execute stores a new listener.
        ActionCompletionListener completionListener = null;
        if (mActionCompletionListenerRef != null)
            completionListener = mActionCompletionListenerRef.remove();

        mActionCompletionListenerRef = null;

        if (completionListener != null)
            completionListener.onFailure(errorType, errorMessage, errorBundle);
    }

    /**
     * Method to notify the listener of the action that the action has been performed successfully.
     *
     * @param data The data that may be processed as a result of the executed action.
     */
    void notifySuccess(Bundle data) {

        ActionCompletionListener completionListener = null;
        if (mActionCompletionListenerRef != null)
            completionListener = mActionCompletionListenerRef.remove();

        mActionCompletionListenerRef = null;

        if (completionListener != null)
            completionListener.onSuccess(data);
    }

    /**
     * This method verifies whether the list of required facebook permissions exists in the current access token.
     *
     * @param currentAccessToken    The available Facebook access token
     * @param requiredPermissionList The list of Facebook permissions that are required to execute the operation.
     * @return boolean value indicating whether the required permissions exist in the current access token.
     */
    private boolean hasValidPermissions(AccessToken currentAccessToken, List<String> requiredPermissionList) {
        // A null or empty requirement list always passes.
        if (requiredPermissionList == null || requiredPermissionList.isEmpty())
            return true;

        Set<String> permissionSet = currentAccessToken.getPermissions();
        // A token with no granted permissions fails, as long as anything is required.
        if (permissionSet == null || permissionSet.isEmpty())
            return false;

        List<String> missingPermissionList = new ArrayList<>(requiredPermissionList);
        Iterator<String> requiredPermissionIterator = missingPermissionList.iterator();
        while (requiredPermissionIterator.hasNext()) {
            String requiredPermission = requiredPermissionIterator.next();
            // Empty permission names count as satisfied. For example, with required [email, ""]
            // and granted {email}, both entries are removed and the check passes.
            if (TextUtils.isEmpty(requiredPermission) || permissionSet.contains(requiredPermission)) {
                requiredPermissionIterator.remove();
            }
        }

        // True only when every required permission was removed as granted or empty.
        return missingPermissionList.isEmpty();
    }

    /**
     * This method will be called if accessing to Facebook is not authorized once the request is executed.
     * It will request for a new access token with the permissions that are required to execute the requested action.
     *
     * @param activity            The activity which will host the requesting processes.
     * @param requestedPermissions The list of permissions that have to be requested to execute the requested action
     * @param data                Any optional data that this action executor may require.
     * @param callbackManager     The callback manager to be attached to the callback to the request.
     */
    private void requestFacebookPermissions(Activity activity, List<String> requestedPermissions,
                                            Parcelable data, CallbackManager callbackManager) {
        LoginManager loginManager = LoginManager.getInstance();
        // The login listener gets this executor and the original data so it can resume the same
        // action after login.
        loginManager.registerCallback(callbackManager, new FacebookLoginListener(activity, this, data));

        // Publish and read permissions go through separate LoginManager calls.
        if (shouldRequestPublishPermissions()) {
            loginManager.logInWithPublishPermissions(activity, requestedPermissions);
        } else {
            loginManager.logInWithReadPermissions(activity, requestedPermissions);
        }
    }

    /**
     * This is the method which executes the operation for the action executer.
     *
     * @param activity     The activity that will host the operation of the action executer.
     * @param accessToken  The valid access token to access Facebook.
     * @param intentParcel Any optional data that is required to execute the action.
     */
    abstract void execute(Activity activity, AccessToken accessToken, Parcelable intentParcel);
}
