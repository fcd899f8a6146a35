/*
 * Receives the result of a Facebook user details fetch and turns it into a server authentication
 * request. On success it unwraps a FacebookUser from the bundle and checks that the context,
 * bundle, user and an unexpired access token are all present. It then passes the token, its expiry
 * and the profile details to AuthAPIRequestController, with a LoginRequestListener that carries
 * the original request type. A failed check or a Facebook error ends in
 * LoginController.notifyFailure with UNAUTHORIZED. On a Facebook error the Facebook session is
 * also logged out when a context is available.
 */
package com.cydalor.viggle.controller.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.cydalor.viggle.R;
import com.cydalor.viggle.controller.social.facebook.ActionCompletionListener;
import com.cydalor.viggle.controller.social.facebook.FacebookController;
import com.cydalor.viggle.controller.social.facebook.FacebookUser;
import com.cydalor.viggle.util.DateTimeUtil;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.parceler.Parcels;

@AnonymousClassAnnotation
class FacebookUserDetailsFetchedListener implements ActionCompletionListener {
    private final PerkWeakReference<Context> contextRef;
    private final LoginRequestListener.RequestType requestType;

    /**
     * Joins both class names, so log entries carry the tag
     * LoginController_FacebookUserDetailsFetchedListener.
     */
    private static final String LOG_TAG = LoginController.class.getSimpleName()
            + "_" + FacebookUserDetailsFetchedListener.class.getSimpleName();

    FacebookUserDetailsFetchedListener(Context context, LoginRequestListener.RequestType requestType) {
        contextRef = new PerkWeakReference<>(context);
        this.requestType = requestType;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // The context may already be null here. In that case fetchFaccebookUserDetails rejects it,
        // the message passed on is null, and notifyFailure substitutes its default server error
        // text.
        final Context context = contextRef.remove();

        final FacebookUser user = fetchFaccebookUserDetails(context, bundle);
        if (null == user) {
            LoginController.INSTANCE.notifyFailure(ErrorType.UNAUTHORIZED,
                    null != context ? context.getString(R.string.facebook_access_not_authorized)
                            : null);
            return;
        }

        authenticateWithFacebook(context, user);
    }

    @Override
    public void onFailure(com.cydalor.viggle.controller.social.facebook.ErrorType errorType, String errorMessage,
        Bundle params) {
        final Context context = contextRef.remove();
        String finalErrorMessage = errorMessage;
        // Without a context neither the logout nor the localized message is possible, so the raw
        // Facebook message is passed on unchanged.
        if (null == context) {
            PerkLogger.logError(LOG_TAG,
                    "Context is not valid when Facebook user details request is finished.");
        } else {
            FacebookController.INSTANCE.logout(context);
            finalErrorMessage = getErrorMessage(context, errorType, errorMessage);
        }

        LoginController.INSTANCE
                .notifyFailure(ErrorType.UNAUTHORIZED, finalErrorMessage);
    }

    private void authenticateWithFacebook(Context context, FacebookUser user) {
        // The token is present and unexpired here because fetchFaccebookUserDetails checked both
        // before returning the user.
        final AccessToken token = user.accessToken;
        final Date birthDate = user.birthDate;
        // The birth date is optional. When it is absent the Calendar stays null and is passed to
        // the listener as null.
        Calendar date = null;
        if (null != birthDate) {
            date = Calendar.getInstance(Locale.getDefault());
            date.setTime(birthDate);
        }
        // The expiry is sent as an RFC 2822 date string. The listener keeps the user name, birth
        // date and gender for the follow-up user request after authentication.
        AuthAPIRequestController.INSTANCE.authenticateWithFacebook(context, token.getToken(),
                DateTimeUtil.getRFC2822String(token.getExpires()),
                new LoginRequestListener(requestType, user.userName, date, user.gender));
    }

    private FacebookUser fetchFaccebookUserDetails(Context context, Bundle params) {
        if (null == context) {
            PerkLogger.logError(LOG_TAG, "Context requesting Facebook login request is not valid any more.");
            return null;
        }

        if (null == params) {
            PerkLogger.logError(LOG_TAG, "Facebook access token information is not returned in Facebook login request");
            return null;
        }


        // The user is read from a Parceler-wrapped parcelable stored under the key
        // user_liked_perk.
        final FacebookUser facebookUser = Parcels.unwrap(params.getParcelable("user_liked_perk"));
        if (null == facebookUser) {
            PerkLogger.logError(LOG_TAG,
                    "Facebook user details returned in Facebook login request is invalid");
            return null;
        }

        // An expired token is rejected the same way as a missing one, so both cases reach the
        // caller as an UNAUTHORIZED failure.
        if (null == facebookUser.accessToken || facebookUser.accessToken.isExpired()) {
            PerkLogger.logError(LOG_TAG,
                    "Facebook access token returned in Facebook login request is invalid");
            return null;
        }

        return facebookUser;
    }

    /**
     * Maps Facebook error types to localized messages. Unauthorized access and a missing
     * connection always get fixed texts, while other types keep the Facebook message unless it is
     * empty.
     */
    private String getErrorMessage(Context context, com.cydalor.viggle.controller.social.facebook.ErrorType errorType, String errorMessage) {
        switch (errorType) {
            case FACEBOOK_ACCESS_NOT_AUTHORIZED:
                errorMessage = context.getString(R.string.facebook_access_not_authorized);
                break;
            case ERROR_NO_INTERNET_CONNECTION:
                errorMessage = context.getString(R.string.login_error_message_network_error);
                break;
            default:
                if (TextUtils.isEmpty(errorMessage))
                    errorMessage = context.getString(R.string.facebook_login_error);
        }

        return errorMessage;
    }
}
