package com.jalsafen.request.auth;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalsafen.request.APIRequestFacade;
import com.jalsafen.request.ErrorType;
import com.jalsafen.request.OnRequestFinishedListener;
import com.jalsafen.request.PerkRequest;
import com.jalsafen.request.PerkRequestException;
import com.jalsafen.request.PerkResponse;
import com.jalsafen.request.device.DeviceRegistrar;
import com.jalsafen.request.model.Data;
import com.jalsafen.request.model.Gender;
import com.jalsafen.request.util.EnvironmentUtil;
import com.jalsafen.request.util.PreferenceStore;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;
import com.jalsafen.util.reference.PerkWeakReference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Makes API requests to Authentication API.
 *
 * This class uses the application context of the context received for each API method
 * in its callbacks to avoid any possible leaks.
 *
 */
public class AuthAPIRequestController implements EnvironmentUtil.OnEnvironmentSwitchListener {
    private static final String logTag = AuthAPIRequestController.class.getSimpleName();

    /**
     * Eager singleton that subscribes to environment switches when created, so the API object
     * follows the selected environment.
     */
    public static final AuthAPIRequestController INSTANCE = new AuthAPIRequestController();

    private AuthenticationAPI authenticationApi = null;
    /**
     * In-memory copy of the session stored under the "perk_token" preference; filled by
     * saveSession or by the first successful read.
     */
    private AuthenticatedSession currentSession = null;
    /**
     * Static and shared: listeners that asked for a refresh while one was already running. They
     * all get the result of that one request.
     */
    private static List<OnAuthenticatedSessionRefreshedListener> refreshListeners = null;
    /**
     * True from sending a refresh request until its callback runs; keeps a second refresh request
     * from being sent at the same time.
     */
    private static boolean refreshInProgress = false;

    private AuthAPIRequestController() {
        EnvironmentUtil.INSTANCE.addOnEnvironmentSwitchListener(this);
    }

    /**
     * Logs in the user with email and password.
     *
     * @param context applications context used for most operations that needs information
     *                about the application or device.
     * @param email email address used with account to be logged in
     * @param password password of the account to be logged in
     * @param listener listener that will be notified when request is complete, either with
     *                authenticated session or with appropriate error code
     */
    public void authenticateWithEmail(final Context context,
                                      String email,
                                      String password,
                                      OnRequestFinishedListener<AuthenticatedSession> listener) {
        try {
            ensureApi(context);

            PasswordAuthRequest authRequest = new PasswordAuthRequest(context, email, password);
            PerkRequest<AuthenticatedSession> perkRequest = authenticationApi.authenticate(authRequest);
            // The callback keeps only the application context, so an activity passed in is not
            // held by the pending request.
            AuthenticateCallback callback =
                    new AuthenticateCallback(context.getApplicationContext(), listener);
            perkRequest.executeAsync(context, callback);
        } catch (Throwable t) {
            // Any exception before the request is sent, such as missing secret keys in the request
            // constructor, reaches the listener as UNEXPECTED_ERROR with no response.
            PerkLogger.e(logTag, "Error while sending email auth request", t);
            listener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Logs in the user with the credentials from the Facebook account.
     *
     * @param context applications context used for most operations that needs information
     *                about the application or device.
     * @param accessToken Facebook session access token used to authenticate the user
     * @param expirationDate expiration date of the Facebook session access token
     * @param listener listener that will be notified when request is complete, either with
     *                authenticated session or with appropriate error code
     */
    public void authenticateWithFacebook(Context context, String accessToken,
                                        String expirationDate,
                                        OnRequestFinishedListener<AuthenticatedSession> listener) {
        try {
            ensureApi(context);

            SocialLoginRequest authRequest = new SocialLoginRequest(context,
                    SocialLoginRequest.SocialNetwork.FACEBOOK, accessToken, expirationDate);
            PerkRequest<AuthenticatedSession> perkRequest = authenticationApi.authenticateSocial(authRequest);
            AuthenticateCallback callback =
                    new AuthenticateCallback(context.getApplicationContext(), listener);
            perkRequest.executeAsync(context, callback);
        } catch (Throwable t) {
            PerkLogger.e(logTag, "Error while sending Facebook auth request", t);
            listener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Reads the currently authentication user session details, if available.
     * Valid authentication session is returned only when user has previously logged in and
     * session is not closed.
     *
     * @param context applications context used for most operations that needs information
     *                about the application or device.
     * @return authentication user session details, or null if user is not logged in with this
     * application.
     */
    public AuthenticatedSession getCurrentAuthenticatedSessionDetails(Context context) {
        // The cached session takes precedence over preferences. It is cleared only by
        // resetAuthenticationSession and replaced only by saveSession.
        if (currentSession != null) {
            return currentSession;
        }

        // No stored key means the user never logged in or has logged out; this is not logged as an
        // error.
        if (!PreferenceStore.INSTANCE.containsKey(context, "perk_token")) {
            return null;
        }

        String json = PreferenceStore.INSTANCE.getString(context, "perk_token", null);
        if (TextUtils.isEmpty(json)) {
            PerkLogger.e(logTag, "Authenticated session details were not saved properly in " +
                    "preferences");
            return null;
        }

        try {
            Gson gson = new Gson();
            currentSession = gson.fromJson(json, AuthenticatedSession.class);
            // A session missing the access token, refresh token or token type is treated as
            // absent. The cache is reset, so the next call parses the preference again.
            if (currentSession == null || TextUtils.isEmpty(currentSession.getAccessToken()) ||
                    TextUtils.isEmpty(currentSession.getRefreshToken()) ||
                    TextUtils.isEmpty(currentSession.getTokenType())) {
                PerkLogger.e(logTag, "Authenticated session details were not saved properly in " +
                        "preferences");
                currentSession = null;
                return null;
            }

            return currentSession;
        } catch (JsonSyntaxException e) {
            // fromJson throws before assigning, so the cache stays null here.
            PerkLogger.e(logTag, "There is an error while parsing the JSON for authenticated " +
                    "session read from shared preferences");
            return null;
        }
    }

    /**
     * Tries to refresh the authentication session in asynchronous manner. If user is not
     * logged in or session cannot be renewed, failure will be reported back as null session
     * in AuthenticatedSession callback.
     *
     * @param context applications context used for most operations that needs information
     *                about the application or device.
     * @param listener instance of OnAuthenticatedSessionRefreshListener interface
     *                 that will be notified when authentication session is refreshed.
     */
    public void refreshAuthenticationSession(final Context context,
                                             OnAuthenticatedSessionRefreshedListener listener) {
        final AuthenticatedSession session = getCurrentAuthenticatedSessionDetails(context);
        // Without a refresh token the listener is answered at once with null and nothing is
        // queued.
        if (session == null || TextUtils.isEmpty(session.getRefreshToken())) {
            PerkLogger.e(logTag, "Refresh token is not available for refreshing the " +
                    "authenticated session.");
            listener.onAuthenticationSessionRefreshed(null);
            return;
        }

        /*
         * Let's make sure we don't create two simultaneous requests for authentication
         * session when we think the session is invalid.
         */
        try {
            ensureRefreshListeners();
            // A queued listener is answered by the RefreshCallback of the request already in
            // flight, not by a new request.
            if (refreshListeners.size() != 0 || refreshInProgress) {
                refreshListeners.add(listener);
                return;
            }

            // Set before the request is built, so a call arriving meanwhile queues instead of
            // sending a second request.
            refreshInProgress = true;

            ensureApi(context);

            RefreshTokenRequest refreshRequest = new RefreshTokenRequest(context, session.getRefreshToken());
            PerkRequest<AuthenticatedSession> perkRequest = authenticationApi.refreshToken(refreshRequest);
            // Only this first caller's listener goes to the callback; all later callers wait in
            // refreshListeners.
            RefreshCallback callback = new RefreshCallback(context.getApplicationContext(), listener);
            perkRequest.executeAsync(context, callback);
        } catch (RuntimeException e) {
            // Ends the refresh: this caller and every queued one receive null. The flag is reset
            // so a later call can try again.
            PerkLogger.e(logTag, "Error while parsing serialized object to json", e);
            listener.onAuthenticationSessionRefreshed(null);

            refreshInProgress = false;
            if (refreshListeners != null && refreshListeners.size() > 0) {
                for (OnAuthenticatedSessionRefreshedListener l : refreshListeners) {
                    if (l != null) {
                        l.onAuthenticationSessionRefreshed(null);
                    }
                }

                refreshListeners.clear();
            }

        }
    }

    /**
     * Refreshes the authentication session synchronously, meaning that calling method will be
     * blocked until authentication session is refreshed or error has occurred.
     *
     * @param context applications context used for most operations that needs information
     *                about the application or device.
     * @return authenticated session details if refreshing of the session is successful.
     * @throws PerkRequestException if the refresh token is not available or there was an error
     * during session refresh process.
     */
    public AuthenticatedSession refreshAuthenticationSessionSync(final Context context)
            throws PerkRequestException {
        // This variant bypasses the queue and the in-progress flag, so it can run alongside an
        // asynchronous refresh.
        final AuthenticatedSession session = getCurrentAuthenticatedSessionDetails(context);
        if (session == null || TextUtils.isEmpty(session.getRefreshToken())) {
            PerkLogger.e(logTag, "Refresh token is not available for refreshing the " +
                    "authenticated session.");
            throw new PerkRequestException("Refresh token is not available for refreshing the " +
                    "authenticated session.", ErrorType.UNEXPECTED_ERROR, null);
        }

        try {
            ensureApi(context);

            RefreshTokenRequest refreshRequest = new RefreshTokenRequest(context, session.getRefreshToken());
            PerkRequest<AuthenticatedSession> perkRequest = authenticationApi.refreshToken(refreshRequest);

            // The returned session is saved before it is handed back, unless the user has signed
            // out meanwhile.
            AuthenticatedSession refreshed = perkRequest.executeSync(context);
            if (refreshed != null && getCurrentAuthenticatedSessionDetails(context) != null) {
                saveSession(context, refreshed);
            }
            return refreshed;
        } catch (JsonSyntaxException e) {
            PerkLogger.e(logTag, "Error while parsing serialized object to json", e);
            throw new PerkRequestException("Error while parsing serialized object to json",
                    ErrorType.UNEXPECTED_ERROR, null, e);
        }
    }

    /**
     * Registers new user with email, password and user's details that are available from
     * application's UI.
     *
     * After successful registration, the user will be automatically signed in with the
     * same email and password.
     *
     * @param context applications context used for most operations that needs information
     *                about the application or device.
     * @param email email address used for new account creation
     * @param password password used with account to be logged in
     * @param confirmationPassword password needs to be confirmed for new account creation
     * @param gender gender of the user.
     * @param dob date of user's birth.
     * @param listener listener that will be notified when request is completed, either with
     *                 authenticated session or with appropriate error code
     */
    public void registerWithEmail(final Context context,
                                  String email, String password, String confirmationPassword,
                                  Gender gender, Date dob,
                                  OnRequestFinishedListener<AuthenticatedSession> listener) {
        try {

            ensureApi(context);

            SignUpRequest signUpRequest = new SignUpRequest(context, email, password, confirmationPassword,
                    gender, dob);
            // Sign-up answers only with Data; the session comes from the follow-up login in
            // RegisterEmailCallback.
            PerkRequest<Data> perkRequest = authenticationApi.signUp(signUpRequest);
            // Email and password stay in the callback until the sign-up answer arrives, so the
            // login can reuse them.
            RegisterEmailCallback callback = new RegisterEmailCallback(
                    context.getApplicationContext(), email, password, listener);
            perkRequest.executeAsync(context, callback);
        } catch (Throwable t) {
            PerkLogger.e(logTag, "Error while registering user with email", t);
            listener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
        }
    }

    /**
     * Reset current authentication session and unregister the device for the previously
     * logged in user.
     *
     * @param context context used for operation that needs information about the application
     *                or device.
     */
    public void resetAuthenticationSession(Context context) {
        // The session is read from preferences if it was not yet read in this process, so the
        // device is unregistered for a stored session too.
        AuthenticatedSession session = getCurrentAuthenticatedSessionDetails(context);
        String accessToken = session != null ? session.getAccessToken() : null;
        currentSession = null;
        // Removes the stored copy too, so the next read returns null.
        PreferenceStore.INSTANCE.removeKey(context, "perk_token");
        if (!TextUtils.isEmpty(accessToken)) {
            // Unregistering runs after the session is dropped, with the old access token as it
            // was given: an expired one is not refreshed, so no session is stored again.
            DeviceRegistrar.INSTANCE.unregisterDevice(context.getApplicationContext(), accessToken);
        }
    }

    @Override
    public void onEnvironmentSwitched(EnvironmentUtil.Environment newEnvironment) {
        // Rebuilds the API for the new base URL even when one already exists.
        configureApi(newEnvironment);
    }

    /**
     * Private class to handle response from authentication endpoints. After successful
     * authentication this class is responsible for storing the authenticated session details
     * and asking DeviceRegistrar to register this device.
     */
    @AnonymousClassAnnotation
    private static class AuthenticateCallback implements OnRequestFinishedListener {
        private PerkWeakReference<Context> contextRef = null;
        private PerkWeakReference<OnRequestFinishedListener<AuthenticatedSession>> listenerRef = null;

        AuthenticateCallback(Context context,
                          OnRequestFinishedListener<AuthenticatedSession> callback) {
            this.contextRef = new PerkWeakReference<Context>(context.getApplicationContext());
            this.listenerRef =
                    new PerkWeakReference<OnRequestFinishedListener<AuthenticatedSession>>(callback);
        }

        /**
         * The session is saved before the listener runs, so the listener's own reads already see
         * it; device registration then starts. If the context is gone, nothing is saved or
         * registered, but the listener still gets success.
         */
        public void handleSession(AuthenticatedSession session, String message) {
            Context context = (contextRef != null) ? contextRef.remove() : null;
            if (context != null) {
                AuthAPIRequestController.INSTANCE.saveSession(context, session);
                DeviceRegistrar.INSTANCE.registerDevice(context);
            } else {
                PerkLogger.e(logTag, "Application context is not valid when Acme Auth API " +
                        "request is finished.");
            }

            OnRequestFinishedListener<AuthenticatedSession> listener =
                    (listenerRef != null) ? listenerRef.remove() : null;
            // Cleared so that a second completion reaches no listener.
            listenerRef = null;
            if (listener != null)
                listener.onSuccess(session, message);
        }

        @Override
        public void onSuccess(Object result, String message) {
            handleSession((AuthenticatedSession) result, message);
        }

        @Override
        public void onFailure(ErrorType errorType, PerkResponse errorData) {
            OnRequestFinishedListener<AuthenticatedSession> listener =
                    (listenerRef != null) ? listenerRef.remove() : null;
            listenerRef = null;
            if (listener != null)
                listener.onFailure(errorType, errorData);

            // On failure nothing is saved; the context reference is simply dropped.
            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
        }

    }

    /**
     * Private class to handle response from token refresh endpoint.
     * After successful refresh, this class updates the saved user authentication session
     * with newly refreshed details.
     */
     @AnonymousClassAnnotation
    private static class RefreshCallback implements OnRequestFinishedListener {
        private PerkWeakReference<Context> contextRef = null;
        private PerkWeakReference<OnAuthenticatedSessionRefreshedListener> listenerRef = null;

        RefreshCallback(Context context, OnAuthenticatedSessionRefreshedListener listener) {
            this.contextRef = new PerkWeakReference<Context>(context.getApplicationContext());
            this.listenerRef =
                    new PerkWeakReference<OnAuthenticatedSessionRefreshedListener>(listener);
        }

        public void handleSession(AuthenticatedSession session, String message) {
            Context context = (contextRef != null) ? contextRef.remove() : null;
            if (context != null) {
                // A null session is passed on to the listeners but never saved, so the stored
                // session stays as it was. Nor is one saved once the user has signed out while
                // the refresh was under way.
                if (session != null && AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context) != null) {
                    AuthAPIRequestController.INSTANCE.saveSession(context, session);
                }
            } else {
                PerkLogger.e(logTag, "Application context is not valid when Acme Auth API " +
                        "request is finished.");
            }

            OnAuthenticatedSessionRefreshedListener listener =
                    (listenerRef != null) ? listenerRef.remove() : null;
            listenerRef = null;
            if (listener != null)
                listener.onAuthenticationSessionRefreshed(session);

            // Runs after the first listener is notified. The queued listeners get the same
            // session, and the list is emptied so the next refresh sends a new request.
            refreshInProgress = false;
            if (refreshListeners != null && refreshListeners.size() > 0) {
                for (OnAuthenticatedSessionRefreshedListener l : refreshListeners) {
                    if (l != null) {
                        l.onAuthenticationSessionRefreshed(session);
                    }
                }

                refreshListeners.clear();
            }
        }

        @Override
        public void onFailure(ErrorType errorType, PerkResponse errorData) {
            OnAuthenticatedSessionRefreshedListener listener =
                    (listenerRef != null) ? listenerRef.remove() : null;
            listenerRef = null;
            if (listener != null)
                listener.onAuthenticationSessionRefreshed(null);

            // Drains the queue the same way as on success, but every waiting listener gets null.
            refreshInProgress = false;
            if (refreshListeners != null && refreshListeners.size() > 0) {
                for (OnAuthenticatedSessionRefreshedListener l : refreshListeners) {
                    if (l != null) {
                        l.onAuthenticationSessionRefreshed(null);
                    }
                }

                refreshListeners.clear();
            }
        }

        @Override
        public void onSuccess(Object result, String message) {
            handleSession((AuthenticatedSession) result, message);
        }

    }

    /**
     * Callback object used for handling sign up request response. After successful sign up
     * the user is logged in with the same email and password. This class is implemented as
     * static class to avoid memory leaks.
     */
    @AnonymousClassAnnotation
    private static class RegisterEmailCallback implements OnRequestFinishedListener {
        private PerkWeakReference<Context> contextRef = null;
        private PerkWeakReference<OnRequestFinishedListener<AuthenticatedSession>> listenerRef =
                null;
        private final String email;
        private final String password;

        RegisterEmailCallback(Context context, String email, String password,
                              OnRequestFinishedListener<AuthenticatedSession> listener) {
            this.contextRef = new PerkWeakReference<Context>(context.getApplicationContext());
            this.email = email;
            this.password = password;
            this.listenerRef = new PerkWeakReference<OnRequestFinishedListener<AuthenticatedSession>>(listener);
        }

        public void handleRegistration(Data result, String message) {
            OnRequestFinishedListener<AuthenticatedSession> listener =
                    (listenerRef != null) ? listenerRef.remove() : null;
            listenerRef = null;

            /*
             * Listener is not specified in call, nothing more to do!
             */
            if (listener == null) {
                // With no listener left, the automatic login is skipped entirely.
                return;
            }

            Context context = (contextRef != null) ? contextRef.remove() : null;
            if (context == null) {
                PerkLogger.e(logTag, "Application context is not valid when Acme email " +
                        "registration API request is finished.");
                listener.onFailure(ErrorType.UNEXPECTED_ERROR, null);
                return;
            }

            // Signs in with the same credentials; the original listener receives the login result,
            // not the sign-up result.
            AuthAPIRequestController.INSTANCE.authenticateWithEmail(context, email, password, listener);
        }

        @Override
        public void onSuccess(Object result, String message) {
            handleRegistration((Data) result, message);
        }

        @Override
        public void onFailure(ErrorType errorType, PerkResponse errorData) {
            OnRequestFinishedListener<AuthenticatedSession> listener =
                    (listenerRef != null) ? listenerRef.remove() : null;
            listenerRef = null;
            if (listener != null) {
                // Copies only status and message into a response typed for AuthenticatedSession,
                // the type this listener expects. Any other content of the original response is
                // dropped. String.valueOf turns a null message into the text "null".
                PerkResponse<AuthenticatedSession> newErrorData = null;
                if (errorData != null) {
                    Gson gson = new Gson();
                    Type newType = new TypeToken<PerkResponse<AuthenticatedSession>>() {}.getType();
                    // Values are written as escaped JSON strings so quotes in them keep the JSON valid.
                    StringBuilder sb = new StringBuilder();
                    sb.append("{");
                    sb.append("\"status\":");
                    sb.append(gson.toJson(String.valueOf(errorData.getStatus())));
                    sb.append(",\"message\":");
                    sb.append(gson.toJson(String.valueOf(errorData.getMessage())));
                    sb.append("}");
                    newErrorData = gson.fromJson(sb.toString(), newType);
                }
                // The listener gets null error data when the original response was null.
                listener.onFailure(errorType, newErrorData);
            }

            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
        }

    }

    /**
     * Interface to be notified when refreshing of the authenticated session is complete.
     */
    public interface OnAuthenticatedSessionRefreshedListener {

        /**
         * Called when refreshing of the authenticated session is complete.
         *
         * @param session new authenticated session details with refreshed access token and
         *                expiration date or null if there was an error with session refreshing.
         */
        void onAuthenticationSessionRefreshed(AuthenticatedSession session);

    }

    /**
     * Convenience method to ensure construction and configuration of the API object.
     */
    private void ensureApi(Context context) {
        if (authenticationApi != null) {
            return;
        }

        configureApi(EnvironmentUtil.INSTANCE.getCurrentEnvironment(context));
    }

    /**
     * Convenience method to configure the URL of the API based on the current environment
     * selected for communication with the API.
     *
     * @param environment environment (Dev or Prod) used to configure API access
     */
    private void configureApi(EnvironmentUtil.Environment environment) {
        String baseURL = null;
        switch (environment) {
            case DEV:
                baseURL = "https://auth-dev.service.example";
                break;
            default:
                // Unknown environments log an error and then fall through to the production URL.
                PerkLogger.e(logTag, "Environment is not supported for Auth API requests.");
            case PROD:
                baseURL = "https://auth.service.example";
                break;
        }

        authenticationApi = APIRequestFacade.INSTANCE.create(baseURL).
                create(AuthenticationAPI.class);
    }

    /**
     * Initialize listeners that are waiting for refreshing of the authentication session to
     * be completed, so we can serialize all the requests for refreshing of the authentication
     * session.
     */
    private void ensureRefreshListeners() {
        // Created lazily on the first refresh. The list is static, so every caller shares it.
        if (refreshListeners != null) {
            return;
        }

        refreshListeners = new ArrayList<>();
    }

    /**
     * Saves the authenticated session details to Android's Shared Preferences.
     *
     * @param context context object used to get reference to Shared Preferences
     * @param session session details to be saved.
     */
    private void saveSession(Context context, AuthenticatedSession session) {
        try {
            // The cache is replaced before serializing, so the in-memory session is the new one
            // even if writing fails.
            currentSession = session;
            // Turns the relative expires_in into an absolute time. This must run before
            // serializing so the stored copy keeps the expiry.
            currentSession.updateExpirationTime();

            Gson gson = new Gson();
            String json = gson.toJson(currentSession);

            // Uses the same "perk_token" key that getCurrentAuthenticatedSessionDetails reads.
            PreferenceStore.INSTANCE.putString(context, "perk_token", json);
        } catch (JsonSyntaxException e) {
            PerkLogger.e(logTag, "There is an error while creating JSON string from serialized object.");
        }
    }

}
