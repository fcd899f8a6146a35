/*
 * Handles the authenticated session returned by email or Facebook login and registration, then
 * starts the follow-up request that fetches the user from the Viggle API. A LOGIN request
 * continues with a PerkLoginRequestListener. A REGISTRATION request continues with a
 * PerkRegisterRequestListener that receives the user name, birth date and gender given at
 * construction. A missing context, an empty access token, a registration without a user name, a
 * thrown exception or a failed request all end in LoginController.notifyFailure.
 */
package com.cydalor.viggle.controller.login;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ApplicationUtil;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.util.reference.AnonymousClassAnnotation;

import java.util.Calendar;

@AnonymousClassAnnotation
class LoginRequestListener implements OnRequestFinishedListener<AuthenticatedSession>  {
    /**
     * Selects which follow-up listener onSuccess creates.
     */
    enum RequestType {LOGIN, REGISTRATION}

    private final RequestType mRequestType;

    private final String mUserName;
    private final Calendar mDateOfBirth;
    private final Gender mGender;



    /**
     * Used for login, where no profile details accompany the request.
     */
    LoginRequestListener(RequestType requestType) {
        this.mRequestType = requestType;
        mUserName = null;
        mDateOfBirth = null;
        mGender = null;
    }

    /**
     * Registration needs a non-empty user name. Birth date and gender may be null, and email
     * registration passes null for both.
     */
    LoginRequestListener(RequestType requestType, String userName, Calendar dateOfBirth, Gender gender) {
        this.mRequestType = requestType;

        mUserName = userName;
        mDateOfBirth = dateOfBirth;
        mGender = gender;
    }

    @Override
    public void onSuccess(AuthenticatedSession session, String requestTag) {
        try {
            // Uses the context saved by LoginController and falls back to the current activity.
            // The request fails only when both are null.
            Context context = LoginController.INSTANCE.getContext();
            if (null == context) {
                ViggleLog.logError("BaseLoginRequestListener",
                        "Context is not valid any more that's why cannot complete request");
                context = ApplicationUtil.INSTANCE.getCurrentActivity();
            }

            if (null == context) {
                ViggleLog.logError("BaseLoginRequestListener",
                        "Context is not valid while updating user details");
                LoginController.INSTANCE.notifyFailure(ErrorType.UNEXPECTED_ERROR, null);
                return;
            }

            switch (mRequestType) {
                case LOGIN:
                    // A null or empty token ends the flow with an unexpected error instead of
                    // fetching the user.
                    if (!TextUtils.isEmpty(session.getAccessToken()))
                        ViggleAPIRequestController.INSTANCE.getUser(context, new PerkLoginRequestListener());
                    else {
                        ViggleLog.logError("BaseLoginRequestListener",
                                "Access token is not available after completing login request.");
                        LoginController.INSTANCE.notifyFailure(ErrorType.UNEXPECTED_ERROR, null);
                    }
                    break;
                case REGISTRATION:
                    if (!TextUtils.isEmpty(session.getAccessToken())) {
                        // Without a user name the registration follow-up is not started, even
                        // though authentication itself succeeded.
                        if (!TextUtils.isEmpty(mUserName))
                            ViggleAPIRequestController.INSTANCE.getUser(context, new PerkRegisterRequestListener(mUserName, mDateOfBirth, mGender));
                        else {
                            ViggleLog.logError("BaseLoginRequestListener",
                                    "User name is not available during registration.");
                            LoginController.INSTANCE.notifyFailure(ErrorType.UNEXPECTED_ERROR, null);
                        }
                    } else {
                        ViggleLog.logError("BaseLoginRequestListener",
                                "Access token is not available after completing registration request.");
                        LoginController.INSTANCE.notifyFailure(ErrorType.UNEXPECTED_ERROR, null);
                    }
                    break;
            }
        } catch (Exception e) {
            ViggleLog.logErrorWithCause("BaseLoginRequestListener",
                    "There is an error while parsing response of login request", e);
            LoginController.INSTANCE.notifyFailure(ErrorType.UNAUTHORIZED, null);
        }
    }

    @Override
    public void onFailure(ErrorType errorType, PerkResponse<AuthenticatedSession> response) {
        // A non-empty server message is kept by notifyFailure for error types that do not always
        // replace it.
        final String errorMessage = null != response ? response.getMessage() : null;
        LoginController.INSTANCE.notifyFailure(errorType, errorMessage);
    }
}
