package com.cydalor.viggle.controller.social.facebook;

import android.os.Bundle;

/**
 * A listener is notified at most once per execute, through one of these methods. After that the
 * stored reference is cleared. For FETCH_MINIMUM_USER_DETAILS, the success bundle holds the
 * Parceler-wrapped FacebookUser under "user_liked_perk".
 */
public interface ActionCompletionListener {

    /**
     * Method will be called when facebook action is executed successfully and result will be notified.
     *
     * @param result The success result of the action which may contain the requested data.
     */
    void onSuccess(Bundle result);

    /**
     * Method will be called when facebook action is not executed successfully and an error will be notified.
     *
     * @param errorType    The type of error to report the current situation.
     * @param errorMessage The error message which may be displayed to user.
     * @param result       The failure result which may contain details about the failure.
     */
    void onFailure(ErrorType errorType, String errorMessage, Bundle result);
}
