/*
 * Completes the login flow after the Perk user fetch. The base class saves the user and updates
 * its details, then this subclass records a login analytics event and reports success through
 * LoginController. It marks its request as GET_PERK_USER at construction and asks for the headend
 * name to be updated.
 */
package com.cydalor.viggle.controller.login;

import android.content.Context;

import com.cydalor.viggle.analytics.AnalyticsManager;
import com.cydalor.viggle.annotations.AnonymousClassAnnotation;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.util.ViggleLog;
import com.jalsafen.request.ErrorType;

import java.util.HashMap;
import java.util.Map;

/* package */
@AnonymousClassAnnotation
class PerkLoginRequestListener extends BaseLoginRequestListener {
    PerkLoginRequestListener() {
        setRequestType(RequestType.GET_PERK_USER);
    }

    @Override
    protected void onRequestFinished(RequestType requestType) {
        // A lost context still counts as a successful login; the event is tracked only if
        // trackSuccessfulLoginEvent finds a context.
        if (null == getContext()) {
            ViggleLog.logError("PerkLoginRequestListener",
                    "Context is not valid any more that's why cannot perform user update request");
            // Tracking must run before notifySuccess, because notifySuccess clears the login type
            // that selects the event name.
            trackSuccessfulLoginEvent();
            LoginController.INSTANCE.notifySuccess();
            return;
        } else {
            switch (requestType) {
                case GET_PERK_USER:
                    trackSuccessfulLoginEvent();
                    LoginController.INSTANCE.notifySuccess();
                    break;
                // This class only ever sets GET_PERK_USER, so any other type is treated as
                // unexpected.
                default:
                    ViggleLog.logError("PerkLoginRequestListener", "Request type is not supported for login: " + requestType);
                    LoginController.INSTANCE.notifyFailure(ErrorType.UNEXPECTED_ERROR, null);
            }
        }
    }

    @Override
    protected boolean shouldUpdateHeadendName() {
        return true;
    }

    private void trackSuccessfulLoginEvent() {
        final Context context = getContext();
        if (null == context)
            return;

        Map<String, String> data = new HashMap<>();
        data.put("user_guid", PerkUserController.INSTANCE.getPerkUserUUID(context));

        // FACEBOOK selects the Facebook event, while EMAIL or a null login type selects the email
        // event.
        AnalyticsManager.getInstance(context).trackManualEvent((LoginType.FACEBOOK == LoginController.INSTANCE.getLoginType())
                ? AnalyticsManager.ManualTrackingEvent.EVENT_FACEBOOK_LOGIN_SUCCESSFUL
                : AnalyticsManager.ManualTrackingEvent.EVENT_EMAIL_LOGIN_SUCCESSFUL, data, context);
    }
}
