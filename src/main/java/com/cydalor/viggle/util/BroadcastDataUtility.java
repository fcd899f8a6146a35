/*
 * Fetches broadcast details for a list of IDs in two steps. First it obtains the current user
 * through UserManager; then it builds a request from the IDs and that user and schedules it with
 * ApiDownloadManager. Results come back through BroadcastDataListener, either as onSuccess with
 * the parsed Broadcasts or as onFailure. For API errors in a FragmentActivity, ErrorDialogUtil
 * shows dialogs, and a successful login restarts the whole sequence from the user step.
 */
package com.cydalor.viggle.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.interfaces.ApiRequestListener;
import com.cydalor.viggle.interfaces.UserListener;
import com.cydalor.viggle.model.Broadcasts;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.cydalor.viggle.model.User;

import java.util.List;

/**
 * Utility to handle retrieving broadcast data.
 */
public class BroadcastDataUtility {

    /**
     * A login-required error calls neither listener callback. If the login then succeeds, this
     * method runs again with the same arguments, and that run delivers the result.
     */
    public static void requestBroadcastData(final Activity activity, final List<String> broadcastIds, final BroadcastDataListener listener) {

        // the broadcast data request is built from the user, so fetch the user first
        UserManager.getUser(activity, new UserListener() {
            @Override
            public void onUserAvailable(User user) {
                ApiRequest apiRequest = ApiRequestGenerator.generateBroadcastDataRequest(broadcastIds, user);
                ApiDownloadManager.scheduleApiRequest(apiRequest, activity, getBroadcastApiRequestListener(activity, broadcastIds, listener));
            }

            @Override
            public void userUnavailable() {
                listener.onFailure();
            }
        });

    }

    private static ApiRequestListener getBroadcastApiRequestListener(final Activity activity, final List<String> broadcastIds, final BroadcastDataListener listener) {
        final ApiRequestListener apiRequestListener = new ApiRequestListener() {
            @Override
            public void onDataAvailable(ResponseWrapper response) {
                // The response data is cast directly to Broadcasts and passed on without a null
                // check.
                Broadcasts broadcasts = ((Broadcasts) response.getData());
                listener.onSuccess(broadcasts);
            }

            @Override
            public void onApiRequestError(List<ResponseError> errors) {
                // A null or empty error list has nothing to show a dialog for, so the request
                // fails straight away.
                if (errors == null || errors.size() == 0) {
                    listener.onFailure();
                } else {
                    handleApiRequestError(activity, broadcastIds, listener, errors);
                }
            }

            private void handleApiRequestError(final Activity activity, final List<String> broadcastIds, final BroadcastDataListener listener, List<ResponseError> errors) {
                // Dialogs need a FragmentActivity's fragment manager, so any other kind of
                // activity only gets onFailure.
                if (activity instanceof FragmentActivity) {
                    ResponseError.ResponseErrorType type = ErrorDialogUtil.handleNetworkErrorAndDialogs((FragmentActivity)activity, errors, new ErrorDialogUtil.ErrorDialogUtilInterface() {
                        @Override
                        public void recoveredSuccessfullyFromError() {
                            // The retry is posted to the activity's UI thread and begins again by
                            // fetching the user.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestBroadcastData(activity, broadcastIds, listener);
                                }
                            });

                        }
                    });
                    // Login-required is the one type left pending, because the retry above may
                    // still deliver onSuccess or onFailure. Every other type fails now, even while
                    // its dialog is on screen.
                    if (type != ResponseError.ResponseErrorType.LOGIN_REQUIRED) {
                        listener.onFailure();
                    }

                }
                else {
                    listener.onFailure();
                }
            }

            @Override
            public boolean isListeningForRequest(String requestId) {
                return false;
            }
        };
        return apiRequestListener;

    }

    public interface BroadcastDataListener {
        void onSuccess(Broadcasts broadcasts);
        void onFailure();
    }

}
