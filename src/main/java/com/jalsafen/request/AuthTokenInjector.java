package com.jalsafen.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.util.PerkLogger;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Swaps the access-token placeholder in a request's path, query, form body or JSON body for the
 * current session's access token. Shared through INSTANCE.
 */
class AuthTokenInjector {

    private static final String TAG = AuthTokenInjector.class.getSimpleName();

    static final AuthTokenInjector INSTANCE = new AuthTokenInjector();

    private AuthTokenInjector() {
    }

    /**
     * Never returns null or empty. A missing session or an empty token is reported as an
     * AuthFailureException carrying 401.
     */
    private String fetchAccessToken(Context context) throws AuthFailureException {

        AuthenticatedSession authenticatedSession = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context);
        if (authenticatedSession == null) {
            // Authenticated session detail is missing.
            throw new AuthFailureException(HttpURLConnection.HTTP_UNAUTHORIZED);
        }

        String accessToken = authenticatedSession.getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            // Access token is missing from session
            throw new AuthFailureException(HttpURLConnection.HTTP_UNAUTHORIZED);
        }

        return accessToken;
    }

    /**
     * Only a string value that equals the placeholder exactly is replaced. setValue writes through
     * the entry, so the owning JsonObject holds the token afterwards. Failures are rethrown
     * unchecked because the JSON walk declares no checked exception. Any non-auth exception is
     * reported as 401.
     */
    private void replaceTokenPlaceholder(Context context, Map.Entry<String, JsonElement> entry) {
        JsonElement element = entry.getValue();
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            // Value is not string in json.
            return;
        }

        // Replace access token to valid value.
        if (!"___perk___access___token___".equals(element.getAsString())) {
            // Value of the key does not match the placeholder string.
            return;
        }

        try {
            String accessToken = fetchAccessToken(context);
            entry.setValue(new JsonPrimitive(accessToken));
        } catch (AuthFailureException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            throw sneakyThrow(new AuthFailureException(HttpURLConnection.HTTP_UNAUTHORIZED, e));
        }
    }

    /**
     * Only the first segment that contains the placeholder is rewritten, and the placeholder may
     * be part of that segment. With token "abc", "user-___perk___access___token___" becomes
     * "user-abc". The token is fetched only once a placeholder is found, so requests without one
     * never need a session.
     */
    Request injectTokenInPath(Context context, Request request) throws AuthFailureException {

        HttpUrl httpUrl = request.url();
        if (httpUrl == null) {
            throw new IllegalStateException("Request URL is invalid for Perk API request.");
        }

        List<String> pathSegments = httpUrl.pathSegments();
        if (pathSegments == null || pathSegments.isEmpty()) {
            // There are no path segments found in URL path.
            return request;
        }

        String segmentWithToken = null;
        int segmentIndex = -1;
        for (int i = 0; i < pathSegments.size(); i++) {
            String pathSegment = pathSegments.get(i);
            if (TextUtils.indexOf(pathSegment, "___perk___access___token___") > -1) {
                // Found correct segment.
                segmentIndex = i;
                segmentWithToken = pathSegment.replace("___perk___access___token___", fetchAccessToken(context));
                break;
            }
        }

        if (segmentIndex < 0 || TextUtils.isEmpty(segmentWithToken)) {
            // Placeholder value is not found in any particular path segment. Request URL looks fine.
            return request;
        }

        try {
            httpUrl = httpUrl.newBuilder().setPathSegment(segmentIndex, segmentWithToken).build();
            return request.newBuilder().url(httpUrl).build();
        } catch (Exception e) {
            // A URL that cannot be rebuilt with the token is reported as an auth failure, the same
            // as a missing token.
            throw new AuthFailureException(HttpURLConnection.HTTP_UNAUTHORIZED, e);
        }
    }

    /**
     * Walks nested objects and arrays depth first, changing the tree in place. Array elements
     * that are not objects are skipped, and every object element of the array is processed.
     */
    void injectTokenInJson(Context context, JsonObject json) {

        // Check every key and value of the object, including nested objects and arrays of objects.
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isJsonNull() && entry.getValue().isJsonObject()) {
                // Object found in field of JSON.
                try {
                    injectTokenInJson(context, entry.getValue().getAsJsonObject());
                    // Go to next key/value pair in JSON.
                    continue;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (entry.getValue() != null && !entry.getValue().isJsonNull() && entry.getValue().isJsonArray()) {
                // Array of objects is found in field of JSON.
                try {
                    JsonArray jsonArray = entry.getValue().getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        if (jsonArray.get(i).isJsonObject()) {
                            injectTokenInJson(context, jsonArray.get(i).getAsJsonObject());
                        }
                    }

                    // Go to next key/value pair in JSON.
                    continue;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            replaceTokenPlaceholder(context, entry);
        }

    }

    /**
     * request is the raw encoded form, e.g. "a=1&t=___perk___access___token___". A pair without
     * exactly one "=" is logged and dropped, e.g. "flag" or "a=b=c". A pair with an empty value,
     * e.g. "a=", is kept. Values are added as already encoded, and the token is added as it is.
     */
    void injectTokenInForm(Context context, String request, FormBody.Builder formBody) throws AuthFailureException {

        String[] formDataPairs = request.split("&");
        for (String formDataPair : formDataPairs) {

            String[] dataPair = formDataPair.split("=", -1);
            if (dataPair.length != 2) {
                PerkLogger.e(TAG, "Error while appending key value pair: " + formDataPair);
                continue;
            }

            String data = dataPair[1];
            if ("___perk___access___token___".equals(data)) {
                String token = fetchAccessToken(context);
                formBody.addEncoded(dataPair[0], token);
            } else {
                formBody.addEncoded(dataPair[0], data);
            }
        }
    }

    void injectTokenInQuery(Context context, HttpUrl originalUrl, HttpUrl.Builder newUrl) {

        String query = originalUrl.query();
        // The cheap check runs on the decoded query, so parameter names are read only when a
        // placeholder is present.
        if (TextUtils.isEmpty(query) || !query.contains("___perk___access___token___")) {
            // Query doesn't have token placeholder
            return;
        }

        Set<String> parameterNames = originalUrl.queryParameterNames();
        if (parameterNames == null) {
            throw sneakyThrow(new AuthFailureException(HttpURLConnection.HTTP_UNAUTHORIZED));
        }

        for (String param : parameterNames) {
            // Only the first value of each name is compared. setQueryParameter then replaces every
            // value of that name with the token.
            String parameterValue = originalUrl.queryParameter(param);
            if (!"___perk___access___token___".equals(parameterValue)) {
                continue;
            }
            try {
                newUrl.setQueryParameter(param, fetchAccessToken(context));
            } catch (AuthFailureException e) {
                throw sneakyThrow(e);
            } catch (Exception e) {
                throw sneakyThrow(new AuthFailureException(HttpURLConnection.HTTP_UNAUTHORIZED, e));
            }
        }
    }

    // Rethrows the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        // The unchecked cast lets a checked exception pass undeclared. The return type exists only
        // so callers can write "throw sneakyThrow(e)".
        throw (E) throwable;
    }
}
