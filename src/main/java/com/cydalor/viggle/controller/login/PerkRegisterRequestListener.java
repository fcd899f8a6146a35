/*
 * Finishes the registration flow once the new user has been fetched. It starts in the
 * GET_PERK_USER state. When that step completes and the session holds a non-empty access token, it
 * switches to UPDATE_PERK_USER and sends the username, gender and formatted date of birth through
 * the update-user request, passing itself as the listener so the update's completion returns here.
 * Once the update finishes, or when the context or token is missing, it records a
 * registration-completed analytics event and reports success to LoginController. Any other request
 * type reports an unexpected error.
 */
package com.cydalor.viggle.controller.login;

import android.content.Context;
import android.text.TextUtils;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.model.perk.user.Gender;
import com.cydalor.viggle.request.perk.viggle.ViggleAPIRequestController;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@AnonymousClassAnnotation
class PerkRegisterRequestListener extends BaseLoginRequestListener {
    /**
     * Registration details held until the update request is built; any of them may be null, and a
     * null gender or birth date is simply left out of the request.
     */
    private final String mUserName;
    private final Calendar mDateOfBirth;
    private final Gender mGender;

    /**
     * Sets the initial type to GET_PERK_USER so the first completion is handled as the user fetch.
     */
    PerkRegisterRequestListener(String userName,
                                Calendar dateOfBirth,
                                Gender gender) {
        super();
        setRequestType(RequestType.GET_PERK_USER);
        mUserName = userName;
        mDateOfBirth = dateOfBirth;
        mGender = gender;
    }

    @Override
    protected void onRequestFinished(RequestType requestType) {
        final Context context = getContext();
        // Registration itself already succeeded, so success is still reported; the analytics event
        // is skipped because trackSuccessfulRegisterEvent also needs a context.
        if (context == null) {
            ViggleLog.logError("PerkRegisterRequestListener", "Context is not valid any more that's why cannot perform user " +
                    "update request");
            trackSuccessfulRegisterEvent();
            LoginController.INSTANCE.notifySuccess();
            return;
        }

        switch (requestType) {
            case GET_PERK_USER: {
                final AuthAPIRequestController controller = AuthAPIRequestController.INSTANCE;
                final AuthenticatedSession authSession = controller.getCurrentAuthenticatedSessionDetails(context);
                // Updating the profile needs an authenticated session, so without a non-empty
                // token the extra details are dropped and the flow ends in success.
                if (authSession != null &&
                        !TextUtils.isEmpty(authSession.getAccessToken())) {
                    // The type must change before the update is sent, because this same listener
                    // receives the update's completion and would otherwise run the fetch step
                    // again.
                    setRequestType(RequestType.UPDATE_PERK_USER);
                    updateUserInformation(context);
                } else {
                    ViggleLog.logError("PerkRegisterRequestListener", "When Perk register request completed, we didn't have" +
                            " the valid perk token for updating user details.");
                    trackSuccessfulRegisterEvent();
                    LoginController.INSTANCE.notifySuccess();
                }
                break;
            }
            case UPDATE_PERK_USER: {
                trackSuccessfulRegisterEvent();
                LoginController.INSTANCE.notifySuccess();
                break;
            }
            // Reached for any type other than the two steps above; no analytics event is recorded
            // here.
            default: {
                ViggleLog.logError("PerkRegisterRequestListener", "Request type is not supported for registration: " +
                        requestType);
                LoginController.INSTANCE.notifyFailure(ErrorType.UNEXPECTED_ERROR, null);
            }
        }
    }

    @Override
    protected boolean shouldUpdateHeadendName() {
        return false;
    }

    /**
     * Pads values below 10 to two digits for the date string, e.g. 7 becomes "07" and 12 stays
     * "12".
     */
    private String prependZeroes(int value) {
        return (value < 10 ? "0" : "") + value;
    }

    private void trackSuccessfulRegisterEvent() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        final Map<String, String> data = new HashMap<>();
        // The analytics event carries the user's UUID under "user_guid".
        data.put("user_guid", PerkUserController.INSTANCE.getPerkUserUUID(context));
        AnalyticsManager.getInstance(context).trackManualEvent(
                AnalyticsManager.ManualTrackingEvent.EVENT_REGISTRATION_COMPLETED, data, context);
    }

    private void updateUserInformation(Context context) {
        String gender = null;
        // MALE and FEMALE use their stringValue; any other non-null gender is sent as "u", and a
        // null gender adds no "gender" parameter.
        if (mGender != null) {
            switch (mGender) {
                case MALE:
                case FEMALE:
                    gender = mGender.stringValue;
                    break;
                default: {
                    // Any other gender is sent as "u".
                    gender = "u";
                    break;
                }
            }
        }

        String dateOfBirth = null;
        if (mDateOfBirth != null) {
            // Calendar.MONTH is zero-based, hence the +1; for 5 March 1990 this gives
            // "1990-03-05".
            dateOfBirth = mDateOfBirth.get(Calendar.YEAR) + "-"
                    + prependZeroes(mDateOfBirth.get(Calendar.MONTH) + 1) + "-"
                    + prependZeroes(mDateOfBirth.get(Calendar.DAY_OF_MONTH));
        }

        final Map<String, String> parameters = new HashMap<>();
        // The username is always added, even when null, while gender and dob are added only when
        // non-empty.
        parameters.put("username", mUserName);
        if (!TextUtils.isEmpty(gender)) {
            parameters.put("gender", gender);
        }

        if (!TextUtils.isEmpty(dateOfBirth)) {
            parameters.put("dob", dateOfBirth);
        }

        // Now we have the registration details to be sent.
        ViggleAPIRequestController.INSTANCE.updateUser(context, parameters, this);
    }
}
