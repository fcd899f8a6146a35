/*
 * Handles a response that returns a PerkUser during login. It saves the user, updates the Viggle
 * user details for a GET_PERK_USER request, and then passes the consumed request type to the
 * subclass through onRequestFinished. The type must be set with setRequestType before the response
 * arrives. Every outcome clears it, so a repeated response is reported as an unexpected error.
 */
package com.cydalor.viggle.controller.login;

import android.content.Context;

import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.PerkUser;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

@AnonymousClassAnnotation
abstract class BaseLoginRequestListener implements OnRequestFinishedListener<PerkUser> {
    enum RequestType {GET_PERK_USER, UPDATE_PERK_USER}

    private RequestType mRequestType = null;

    /**
     * Prefers the context saved by LoginController and falls back to the current activity, so the
     * result is null only when both are unavailable.
     */
    protected Context getContext() {
        final Context context = LoginController.INSTANCE.getContext();
        if (null == context) {
            ViggleLog.logError("BaseLoginRequestListener",
                    "Context is not valid any more that's why cannot complete request");
            return ApplicationUtil.INSTANCE.getCurrentActivity();
        }
        return context;
    }

    protected void setRequestType(RequestType requestType) {
        mRequestType = requestType;
    }

    @Override
    public void onSuccess(PerkUser perkUser, String requestTag) {
        try {
            final Context context = getContext();
            if (null != context)
                PerkUserController.INSTANCE.savePerkUser(context, perkUser);
            else
                ViggleLog.logError("BaseLoginRequestListener",
                        "Context is not valid while updating user details");

            // Reached when no type was set or an earlier response already consumed it.
            if (null == mRequestType) {
                ViggleLog.logError("BaseLoginRequestListener",
                        "Request type is not valid any more.");
                LoginController.INSTANCE.notifyFailure(ErrorType.UNEXPECTED_ERROR, null);
                mRequestType = null;
                return;
            }

            // The type is copied and cleared before dispatch, so the subclass still receives it
            // while the listener cannot reuse it.
            final RequestType requestType = mRequestType;
            mRequestType = null;

            // Without a context the details update is skipped, but onRequestFinished still runs.
            if (RequestType.GET_PERK_USER == requestType && null != context)
                LoginController.INSTANCE.updateViggleUserDetails(context,
                        perkUser.getViggleUser(), shouldUpdateHeadendName());

            onRequestFinished(requestType);
        } catch (Exception e) {
            ViggleLog.logErrorWithCause("BaseLoginRequestListener",
                    "There is an error while parsing response of login request", e);
            LoginController.INSTANCE.notifyFailure(ErrorType.UNEXPECTED_ERROR, null);
            mRequestType = null;
        }
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<PerkUser> response) {
        // A null response gives a null message, which notifyFailure replaces with a default text
        // chosen by error type.
        final String errorMessage = null != response ? response.getMessage() : null;
        LoginController.INSTANCE.notifyFailure(errorType, errorMessage);
        mRequestType = null;
    }

    /**
     * Notifies the result of the activity represented by {@code request}
     * @param request    The request whose callback is thrown
     */
    protected abstract void onRequestFinished(RequestType request);

    /**
     * Decides whether an empty headend name triggers a TV provider name update in
     * updateViggleUserDetails.
     */
    protected abstract boolean shouldUpdateHeadendName();
}
