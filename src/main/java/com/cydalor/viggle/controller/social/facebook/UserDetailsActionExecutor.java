/*
 * Fetches the signed-in user's basic Facebook profile with an asynchronous Graph "me" request and
 * returns it as a parcelled FacebookUser. The base class first checks the network, the token and
 * the email permission; then execute stores the activity and token and requests first name, last
 * name and a 200x200 picture. onCompleted validates the response, builds the user, saves the name
 * to preferences when the app user's details are valid, and reports success. The stored token is
 * cleared after success or error.
 */
package com.cydalor.viggle.controller.social.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.cydalor.viggle.controller.PerkUserController;
import com.cydalor.viggle.controller.PreferencesController;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.parceler.Parcels;

class UserDetailsActionExecutor extends ActionExecutor implements GraphRequest.GraphJSONObjectCallback {
    private static final String LOG_TAG = FacebookController.class.getSimpleName() + "_" +
            UserDetailsActionExecutor.class.getSimpleName();

    /**
     * Set in execute; getFacebookUser needs it to write the username preference.
     */
    private PerkWeakReference<Activity> activityRef = null;
    /**
     * The token from execute, copied into the user built in the callback.
     */
    private AccessToken accessToken = null;

    UserDetailsActionExecutor(List<String> requiredPermissions) {
        super(requiredPermissions);
    }

    /**
     * The fields execute joins into the "fields" parameter.
     */
    List<String> getFields() {
        List<String> fields = new ArrayList<>();
        fields.add(GraphObjectKey.FIRST_NAME.name().toLowerCase(Locale.ENGLISH));
        fields.add(GraphObjectKey.LAST_NAME.name().toLowerCase(Locale.ENGLISH));
        fields.add(GraphObjectKey.PICTURE.name().toLowerCase(Locale.ENGLISH));
        return fields;
    }

    FacebookUser getFacebookUser(JSONObject jsonObject) {
        String userName = getUserName(jsonObject);
        // The activity is used only for the preference write; without one the user is still built
        // and returned.
        Activity initialActivity = activityRef != null ? activityRef.remove() : null;

        // The name is saved only when it is non-empty and the app user's details are valid, the
        // same check FacebookController.logout uses before clearing it.
        if (initialActivity != null && !TextUtils.isEmpty(userName) &&
                PerkUserController.INSTANCE.areUserDetailsValid(initialActivity)) {
            PreferencesController.UserStringPreferences.FACEBOOK_USERNAME.setValue(initialActivity, userName);
        }

        String profileImage = getUserProfileImage(jsonObject);

        return new FacebookUser(accessToken, userName, profileImage);
    }

    @Override
    void execute(Activity activity, AccessToken accessToken, Parcelable intentParcel) {

        // Both are kept for the callback, because onCompleted receives only the JSON and the
        // response.
        activityRef = new PerkWeakReference<>(activity);
        this.accessToken = accessToken;

        List<String> selectedFields = getFields();

        Bundle parameters = new Bundle();
        // With the default fields this gives fields=first_name,last_name,picture.
        parameters.putString(GraphObjectKey.FIELDS.name().toLowerCase(Locale.ENGLISH),
                TextUtils.join(",", selectedFields.toArray()));

        // redirect=false, with height, width and type, asks for the picture as JSON carrying a URL
        // under picture.data, which getUserProfileImage reads.
        parameters.putBoolean(GraphObjectKey.REDIRECT.name().toLowerCase(Locale.ENGLISH), false);
        parameters.putString(GraphObjectKey.HEIGHT.name().toLowerCase(Locale.ENGLISH), "200");
        parameters.putString(GraphObjectKey.WIDTH.name().toLowerCase(Locale.ENGLISH), "200");
        parameters.putString(GraphObjectKey.TYPE.name().toLowerCase(Locale.ENGLISH), "normal");

        // This executor is the callback, so onCompleted runs when the request finishes.
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, this);
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    @Override
    void notifyError(ErrorType errorType, String errorMessage, Bundle errorBundle) {

        // The base class notifies and drops the listener first; then the request state is cleared
        // so a later execute starts fresh.
        super.notifyError(errorType, errorMessage, errorBundle);

        if (activityRef != null) {
            activityRef.clear();
            activityRef = null;
        }

        accessToken = null;
    }

    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
        // On failure the listener has already been notified inside validateGraphResponse.
        if (!validateGraphResponse(jsonObject, response))
            return;

        FacebookUser fbUser = getFacebookUser(jsonObject);

        Bundle data = new Bundle();
        // The user goes in under the key user_liked_perk, wrapped by Parcels as a
        // FacebookUser$$Parcelable.
        data.putParcelable("user_liked_perk", Parcels.wrap(fbUser));
        notifySuccess(data);

        accessToken = null;
    }

    private String getUserName(JSONObject jsonObject) {
        String firstName = jsonObject.optString(GraphObjectKey.FIRST_NAME.name().toLowerCase(Locale.ENGLISH));
        String lastName = jsonObject.optString(GraphObjectKey.LAST_NAME.name().toLowerCase(Locale.ENGLISH));
        String userName = null;
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            // The names are joined with no space, so "Ann" and "Lee" give "AnnLee".
            userName = firstName + lastName;
        } else if (!TextUtils.isEmpty(firstName)) {
            userName = firstName;
        } else if (!TextUtils.isEmpty(lastName)) {
            userName = lastName;
        }

        // Every character except ASCII letters, digits and spaces is removed, so "Zoë-Ann" becomes
        // "ZoAnn". A name made only of such characters becomes an empty string, not null, which
        // still skips the preference save.
        return !TextUtils.isEmpty(userName) ? userName.replaceAll("[^A-Za-z0-9 ]", "") : null;
    }

    private String getUserProfileImage(JSONObject jsonObject) {
        // Walks picture, then data, then url. A missing level returns null, while a missing url
        // returns optString's empty string.
        jsonObject = jsonObject.optJSONObject(GraphObjectKey.PICTURE.name().toLowerCase(Locale.ENGLISH));
        if (jsonObject == null)
            return null;

        jsonObject = jsonObject.optJSONObject(GraphObjectKey.DATA.name().toLowerCase(Locale.ENGLISH));
        if (jsonObject == null)
            return null;

        return jsonObject.optString(GraphObjectKey.URL.name().toLowerCase(Locale.ENGLISH));
    }

    private boolean validateGraphResponse(JSONObject jsonObject, GraphResponse response) {

        // A Graph error is checked before the JSON and is reported as OTHER, carrying the Graph
        // error message.
        FacebookRequestError error = response != null ? response.getError() : null;

        if (error != null) {

            final String errorMessage =
                    "There is an error while completing Facebook Graph request. " +
                    "Error: " + error.getErrorMessage();

            PerkLogger.e(LOG_TAG, errorMessage);
            notifyError(ErrorType.OTHER, error.getErrorMessage(), null);
            return false;

        } else if (jsonObject == null) {

            final String errorMessage = "Invalid response is received from Graph request.";
            PerkLogger.logError(LOG_TAG, errorMessage);
            notifyError(ErrorType.INVALID_FACEBOOK_OBJECT, null, null);
            return false;
        }

        return true;
    }
}
