/*
 * Turns a list of API errors into a single user-facing reaction. getHighestLevelError picks one
 * winning error, and handleNetworkErrorAndDialogs shows a no-network dialog, a login prompt, a
 * server-error dialog or a permission message depending on its type. One static field tracks the
 * dialog this class last created; that field lets a visible dialog suppress a new no-network
 * dialog and lets a login prompt dismiss it first. After a successful login, the caller's listener
 * runs on the UI thread so the caller can retry.
 */
package com.cydalor.viggle.util;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.LoginManager;
import com.cydalor.viggle.R;
import com.cydalor.viggle.dialogs.BasicDialogFragment;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.receivers.NetworkStateReceiver;

import java.util.List;

/**
 * Utility class to handle all the situations where we need to notify a user of an error.
 */
public class ErrorDialogUtil {
    private static final String TAG = "ErrorDialogUtil";

    // the error dialog currently shown by this class, if any
    private static DialogFragment currentDialogFragment = null;

    /**
     * Returns the winning type so callers can tell whether to wait for the login retry. Types
     * outside the switch, such as the UNKNOWN_ERROR returned for an empty list, show nothing.
     */
    public static ResponseError.ResponseErrorType handleNetworkErrorAndDialogs(final FragmentActivity fragmentActivity, List<ResponseError> errors, final ErrorDialogUtilInterface listener) {
        // there might be multiple error messages; pick the most important one
        // and show the matching dialog, or a login dialog if the user needs to log in.

        final ResponseError highestLevelError = getHighestLevelError(errors);

        switch(highestLevelError.getErrorType()) {
            case CONNECTION_ERROR:
                if (!isDialogShowing()) {
                    createDialog(fragmentActivity, "No Network", "Please connect to the internet.");
                }
                break;
            case LOGIN_REQUIRED:
                // When offline, a login-required error shows nothing, and the listener is never
                // called.
                if (NetworkStateReceiver.isConnectedToInternet(fragmentActivity)) {
                    // Dismissing first keeps the login prompt from opening on top of an error
                    // dialog from this class.
                    if (isDialogShowing()) {
                        currentDialogFragment.dismiss();
                        currentDialogFragment = null;
                    }
                    
                    LoginManager.getInstance().showLoginDialog(new LoginManager.LoginListener() {
                        @Override
                        public void loginAvailable(){
                            if (listener != null) {
                                // Posting to the UI thread means the listener always runs there,
                                // whatever thread delivers loginAvailable.
                                fragmentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.recoveredSuccessfullyFromError();
                                    }
                                });
                                
                            }
                        }


                        @Override
                        public FragmentActivity getFragmentActivity(){
                            return fragmentActivity;
                        }
                    });
                    
                }
                break;

            case SERVER_ERROR:
                // if server error, show the user it's a server error.
                createServerErrorDialog(fragmentActivity, fragmentActivity.getString(R.string.server_error_title), fragmentActivity.getString(R.string.server_error_message), highestLevelError.getMessage());
                break;
            case PERMISSION_DENIED:
                // Shown with no title, using the server's message as the body.
                createDialog(fragmentActivity,null,highestLevelError.getMessage());
                break;
        }

        return highestLevelError.getErrorType();
    }

    /**
     * Ranks LOGIN_REQUIRED first, then CONNECTION_ERROR, then SERVER_ERROR, then every other type;
     * within a rank the last one seen wins. For example, [SERVER_ERROR, CONNECTION_ERROR] yields
     * the connection error. An empty list returns the placeholder UNKNOWN_ERROR, which has no
     * message.
     */
    public static ResponseError getHighestLevelError(List<ResponseError> errors) {
        ResponseError highestLevelError = new ResponseError();
        highestLevelError.setErrorType(ResponseError.ResponseErrorType.UNKNOWN_ERROR);
        for (ResponseError e: errors) {
            switch(e.getErrorType()) {
                case LOGIN_REQUIRED:
                    highestLevelError = e;
                    break;
                case CONNECTION_ERROR:
                    // keep going unless we already have a LOGIN_REQUIRED
                    if (highestLevelError.getErrorType() != ResponseError.ResponseErrorType.LOGIN_REQUIRED) {
                        highestLevelError = e;
                    }
                    break;
                case SERVER_ERROR:
                    // Certain authentication-failure messages are promoted to LOGIN_REQUIRED. The
                    // replacement is a new error with no message, and it displaces even an earlier
                    // real LOGIN_REQUIRED. The caller then takes the login path instead of showing
                    // a server-error dialog.
                    String err = e.getMessage().toLowerCase();
                    if (e.getMessage().equals("Invalid email\\/password combination.") ||
                            err.contains("high_token") ||
                            err.contains("password missing") ||
                            err.contains("email missing")) {
                        // translate this server error to a login required error to avoid showing ugly invalid email/password usage.
                        highestLevelError = new ResponseError();
                        highestLevelError.setErrorType(ResponseError.ResponseErrorType.LOGIN_REQUIRED);
                        break;
                    }
                    // An ordinary server error outranks only UNKNOWN_ERROR and the other unranked
                    // types.
                    if (highestLevelError.getErrorType() != ResponseError.ResponseErrorType.LOGIN_REQUIRED && highestLevelError.getErrorType() != ResponseError.ResponseErrorType.CONNECTION_ERROR) {
                        highestLevelError = e;
                    }
                    break;

                default:
                    // only take this error if nothing more important has been seen yet.
                    ResponseError.ResponseErrorType type = highestLevelError.getErrorType();
                    if (type != ResponseError.ResponseErrorType.LOGIN_REQUIRED && type != ResponseError.ResponseErrorType.SERVER_ERROR && type != ResponseError.ResponseErrorType.CONNECTION_ERROR) {
                        highestLevelError = e;
                    }
                    break;
            }
        }

        ViggleLog.d(TAG, "getHighestLevelError() --> " + highestLevelError);
        return highestLevelError;
    }

    private static void createDialog(FragmentActivity fragmentActivity, String title, String message) {
        // When invoked, these hooks clear the tracked field, so a later no-network error can show
        // a new dialog.
        currentDialogFragment = BasicDialogFragment.newInstance(title, message, new DialogInterface() {
            @Override
            public void dismiss() {
                currentDialogFragment = null;
            }

            @Override
            public void cancel() {
                currentDialogFragment = null;
            }
        });
        try {
            // The message doubles as the fragment tag. If show throws IllegalStateException, the
            // exception is only logged, and the field still refers to a dialog that was never
            // shown.
            currentDialogFragment.show(fragmentActivity.getSupportFragmentManager(), message);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private static void createServerErrorDialog(FragmentActivity fragmentActivity, String title, String message, String details) {
        currentDialogFragment = BasicDialogFragment.newInstance(title, message);
        try {
            currentDialogFragment.show(fragmentActivity.getSupportFragmentManager(), message);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    private static boolean isDialogShowing() {
        // Requires a tracked dialog that is also on screen, so a tracked dialog that is not
        // visible does not block a new one.
        return currentDialogFragment != null && currentDialogFragment.isVisible();
    }

    public interface ErrorDialogUtilInterface {
        public void recoveredSuccessfullyFromError();
    }

}
