/*
 * Runs one Retrofit call of PerkResponse<T> in one of two modes. Asynchronously it reports to a
 * weakly held listener; synchronously it returns the data or throws PerkRequestException. Before
 * sending, an expired session is refreshed first, except for the "/tokens" path, and this object
 * is both the refresh listener and the Retrofit callback, so refresh results and responses both
 * come back here. handleResponse sorts by HTTP status: 2xx goes to handleSuccessResponse, 401
 * refreshes the session and resends, 5xx and offline IO failures resend a clone of the call, and
 * other codes fail at once. Failures go through notifyFailure, which throws in sync mode and
 * otherwise posts to the listener, with the shared retryCount capping resends.
 */
package com.jalsafen.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalsafen.request.annotation.NullableData;
import com.jalsafen.request.auth.AuthAPIRequestController;
import com.jalsafen.request.auth.AuthenticatedSession;
import com.jalsafen.request.model.Data;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.AnonymousClassAnnotation;
import com.jalsafen.util.reference.PerkWeakReference;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@AnonymousClassAnnotation
final class PerkRequestImpl<T> implements PerkRequest<T>, AuthAPIRequestController.OnAuthenticatedSessionRefreshedListener, Callback<PerkResponse<T>> {

    private static final String TAG = PerkRequestImpl.class.getSimpleName();

    /**
     * Holds only the application context, weakly; read by handleFailure and handleStatusCode and
     * cleared once an async result is delivered or a sync call succeeds.
     */
    private PerkWeakReference<Context> contextRef = null;
    /**
     * Set to null once a notification is sent, so a later notification in the same run finds no
     * listener and only logs a warning.
     */
    private PerkWeakReference<OnRequestFinishedListener<T>> listenerRef = null;

    private final Executor callbackExecutor;
    private final Call<PerkResponse<T>> call;
    /**
     * Shared by server-error, no-network and 401 retries for the whole life of this object.
     */
    private int retryCount = 0;
    /**
     * Chooses between returning or throwing (sync) and listener delivery (async); each execute
     * call sets it again.
     */
    private boolean isSync = false;

    /**
     * Raw class of T, used to build the error-body type PerkResponse<responseClass> and to check
     * for the NullableData annotation.
     */
    private final Class responseClass;

    PerkRequestImpl(Call<?> call, Executor callbackExecutor, Class responseClass) {
        // Unchecked cast; the factory passes a Call<PerkResponse<?>> whose element type matches T.
        this.call = (Call<PerkResponse<T>>) call;
        this.callbackExecutor = callbackExecutor;
        this.responseClass = responseClass;
    }

    @Override
    public void executeAsync(Context context, OnRequestFinishedListener<T> listener) {

        // A reused object drops any earlier context reference before storing the new one.
        clearContextRef();

        this.contextRef = new PerkWeakReference<>(context.getApplicationContext());
        APIRequestFacade.INSTANCE.setApplicationContext(context.getApplicationContext());

        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        this.listenerRef = new PerkWeakReference<>(listener);
        isSync = false;

        // The encoded path must equal "/tokens" exactly, so "/tokens/" or "/v1/tokens" still goes
        // through the expiry check below.
        if (call.request() != null && call.request().url() != null  && TextUtils.equals(call.request().url().encodedPath(), "/tokens")) {
            // /tokens request should be executed once the users sign up or signs in on client device. Not need to check token expiration in such scenarios.
            call.enqueue(this);
            return;
        }

        AuthenticatedSession session = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context);
        // With an expired token the call is not sent here; onAuthenticationSessionRefreshed
        // enqueues a clone once the refresh finishes. A null session skips the refresh and sends
        // the call as it is.
        if (session != null && session.isTokenExpired()) {
            AuthAPIRequestController.INSTANCE.refreshAuthenticationSession(context, this);
        } else {
            call.enqueue(this);
        }
    }


    @Override
    public T executeSync(Context context) {

        clearContextRef();
        this.contextRef = new PerkWeakReference<>(context.getApplicationContext());
        APIRequestFacade.INSTANCE.setApplicationContext(context.getApplicationContext());
        isSync = true;

        try {
            // Same rule as the async path, written as the negation of its "/tokens" test.
            if (call.request() == null || call.request().url() == null || !TextUtils.equals(call.request().url().encodedPath(), "/tokens")) {
                // /tokens request should be executed once the users sign up or signs in on client device. Not need to check token expiration in such scenarios.
                AuthenticatedSession session = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context);
                if (session != null && session.isTokenExpired()) {
                    // The refresh blocks before the call executes; a PerkRequestException it
                    // throws is rethrown as is below, and any other exception is wrapped as
                    // UNEXPECTED_ERROR.
                    AuthAPIRequestController.INSTANCE.refreshAuthenticationSessionSync(context);
                }
            }

            // handleResponse may run further synchronous retries through retryOrFail before
            // returning or throwing.
            return handleResponse(call.execute());

        } catch (PerkRequestException e) {
            // sneakyThrow lets the checked PerkRequestException escape a method that does not
            // declare it.
            throw sneakyThrow(e);
        } catch (Exception e) {
            // Any other exception, such as an IOException from execute, becomes a
            // PerkRequestException with the original as cause.
            throw sneakyThrow(new PerkRequestException("Error while executing request", ErrorType.UNEXPECTED_ERROR, null, e));
        }
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public PerkRequest<T> clone() {
        // The clone gets a fresh Retrofit call and a retryCount of zero, with no listener or
        // context until one of the execute methods runs.
        return new PerkRequestImpl<>(call.clone(), callbackExecutor, responseClass);
    }

    @Override
    public void onAuthenticationSessionRefreshed(AuthenticatedSession session) {
        // A null session means the refresh failed, so the listener gets UNAUTHORIZED with code
        // 401; in async mode failWith does not throw, and the catch only logs.
        if (session == null) {
            try {
                ErrorType type = ErrorType.UNAUTHORIZED;
                type.setResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED);
                failWith("User's session is not authenticated", type, null);
            } catch (Exception e) {
                PerkLogger.e(TAG, "Error occurred while handling failure response and listener is not notified about it.");
            }
            return;
        }

        // A clone is enqueued because a Retrofit Call can run only once, and the original may
        // already have run, for example before a 401.
        call.clone().enqueue(this);
    }

    @Override
    public void onResponse(Call<PerkResponse<T>> call, Response<PerkResponse<T>> response) {

        try {
            // Errors raised while handling are logged here rather than returned to Retrofit, so
            // the listener may never hear of them.
            handleResponse(response);
        } catch (Throwable t) {
            PerkLogger.e(TAG, "Error occurred while handling failure response and listener is not notified about it.", t);
        }
    }

    @Override
    public void onFailure(Call<PerkResponse<T>> call, Throwable t) {
        try {
            handleFailure(t);
        } catch (Throwable handlingError) {
            PerkLogger.e(TAG, "Error occurred while handling failure response and listener is not notified about it.", handlingError);
        }
    }

    private T handleFailure(Throwable failure) throws PerkRequestException {

        // Without a context the network is assumed available, so the failure is reported instead
        // of retried.
        Context context = contextRef != null ? contextRef.get() : null;
        boolean isNetworkAvailable = true;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkAvailable = networkInfo != null && networkInfo.isConnected();
        }

        // Only an IOException while offline is retried; for example a SocketTimeoutException while
        // connected goes to notifyFailure as UNEXPECTED_ERROR.
        if (!isNetworkAvailable && (failure instanceof IOException)) {
            return failNoInternet();
        }

        notifyFailure(failure.getMessage(), ErrorType.UNEXPECTED_ERROR, null, failure);
        return null;
    }


    private T handleResponse(Response<PerkResponse<T>> response) throws PerkRequestException {

        int status = response.code();
        // Status 200 to 299 counts as success; 204 alone may come with an empty body.
        if (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE) {
            return handleSuccessResponse(response.body(), status == HttpURLConnection.HTTP_NO_CONTENT);
        }

        try {

            String responseString = null;
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
                // string() reads the whole error body and closes it.
                responseString = errorBody.string();
            }

            PerkResponse<?> errorResponse = null;
            if (!TextUtils.isEmpty(responseString)) {
                // The error body is parsed as PerkResponse of the response class, e.g.
                // PerkResponse<Data>. A body that does not fit that shape throws into the
                // Throwable catch, which handles the same status with no error response.
                Type type = TypeToken.getParameterized(PerkResponse.class, responseClass).getType();
                errorResponse = new Gson().fromJson(responseString, type);
            }

            if (status >= 400 && status < 500) {
                // 4xx goes to handleStatusCode and 5xx to handleServerError; any other non-2xx
                // code falls through to a plain failure.
                return handleStatusCode(status, (PerkResponse<T>) errorResponse);
            } else if (status >= 500 && status < 600) {
                return handleServerError(status, (PerkResponse<T>) errorResponse);
            }

            PerkLogger.e(TAG, "Unexpected response code " + status + " is received for Perk API with response body:\n" + errorResponse);
            ErrorType errorType = ErrorType.UNEXPECTED_ERROR;
            errorType.setResponseCode(status);
            failWith("Error code received: " + status, errorType, (PerkResponse<T>) errorResponse);

        } catch (PerkRequestException e) {
            // Rethrown so that a sync failure raised by the handlers above is not caught by the
            // Throwable branch and handled a second time.
            throw e;
        } catch (Throwable t) {
            PerkLogger.e(TAG, "Error while reading response body returned in error response.", t);
            if (status >= 400 && status < 500) {
                return handleStatusCode(status, null);
            } else if (status >= 500 && status < 600) {
                return handleServerError(status, null);
            }

            PerkLogger.e(TAG, "Unexpected response code " + status + " is received for Perk API with response body:\n" + null);
            ErrorType errorType = ErrorType.UNEXPECTED_ERROR;
            errorType.setResponseCode(status);
            failWith("Error code received: " + status, errorType, null);
        }

        // Reached after an async failure was posted to the listener, or when a retry or refresh
        // will deliver the result later.
        return null;
    }

    private T handleSuccessResponse(PerkResponse<T> successResponse, boolean isNoContentScenario) throws PerkRequestException {

        // Any status other than 204 with no parsed body is a failure.
        if (!isNoContentScenario && successResponse == null) {
            failWith("Data received in response body is empty", ErrorType.UNEXPECTED_ERROR, null);
            return null;
        }

        T data = successResponse != null ? successResponse.getData() : null;
        // Null data is accepted only when the response class carries NullableData or the status is
        // 204.
        if (data == null && !responseClass.isAnnotationPresent(NullableData.class) && !isNoContentScenario) {
            failWith("Data received in response body is empty", ErrorType.UNEXPECTED_ERROR, successResponse);
            return null;
        }

        // Both modes return data, but only the sync caller uses it; onResponse ignores the return
        // value.
        if (!isSync) {
            notifySuccess(data, successResponse != null ? successResponse.getMessage() : null);
        } else {
            clearContextRef();
        }
        return data;
    }

    private T handleStatusCode(int status, PerkResponse<T> errResponse) throws PerkRequestException {

        // May be null if the weak reference was cleared or the context was already released.
        Context context = contextRef != null ? contextRef.get() : null;
        switch (status) {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return handleUnauthorized(context, errResponse);
            case HttpURLConnection.HTTP_FORBIDDEN:
                // The response code is stored on the enum constant, which every request shares.
                ErrorType errorType = ErrorType.ACCOUNT_SUSPENDED;
                errorType.setResponseCode(status);
                failWith("Server has returned forbidden error when request is completed.", errorType, errResponse);
                return null;
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_CONFLICT:
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
            case HttpURLConnection.HTTP_BAD_METHOD:
                handleErrorCode(status, errResponse, ErrorType.CLIENT_ERROR);
                return null;
            case HttpURLConnection.HTTP_GONE:
            case HttpURLConnection.HTTP_LENGTH_REQUIRED:
            case HttpURLConnection.HTTP_NOT_FOUND:
            default:
                handleErrorCode(status, errResponse, ErrorType.CLIENT_ERROR);
                return null;
            // Switch labels match by value, so 429 reaches this case even though default is
            // written above it.
            case 429:
                com.jalsafen.request.model.Error error = errResponse != null ? parseErrorDetails(errResponse) : null;
                // FORCE_UPDATE is chosen only when the parsed error code equals
                // ERROR_CODE_FORCE_UPDATE; other 429 responses are CLIENT_ERROR.
                ErrorType tooManyRequestsType = error != null && com.jalsafen.request.model.Error.ERROR_CODE_FORCE_UPDATE == error.getErrorCode() ? ErrorType.FORCE_UPDATE : ErrorType.CLIENT_ERROR;
                handleErrorCode(status, errResponse, tooManyRequestsType);
                return null;
        }
    }

    private T handleUnauthorized(Context context, PerkResponse<T> errResponse) throws PerkRequestException {

        ErrorType errorType = ErrorType.UNAUTHORIZED;
        errorType.setResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED);

        if (context == null) {
            PerkLogger.e(TAG, "Application context is not valid when request is finished.");
            failWith("Application context is not valid when request is finished.", errorType, errResponse);
            return null;
        }

        // Get session and verify that session is null or not.
        // If null then let call fail.
        AuthenticatedSession authenticatedSession = AuthAPIRequestController.INSTANCE.getCurrentAuthenticatedSessionDetails(context);
        // Without a stored session there is nothing to refresh, so the request fails at once.
        if (authenticatedSession == null) {
            failWith("Authenticated session is not valid any more.", errorType, errResponse);
            return null;
        }

        if (isSync) {
            try {
                // The sync refresh blocks, then retryOrFail executes a clone, and the resend
                // counts toward the same limit of three.
                AuthAPIRequestController.INSTANCE.refreshAuthenticationSessionSync(context);
                return retryOrFail("User session is not authenticated", errorType, errResponse);
            } catch (PerkRequestException e) {
                // A failed refresh is rethrown as UNAUTHORIZED, keeping the refresh error as its
                // cause.
                throw new PerkRequestException("User session is not authenticated.", errorType, errResponse, e);
            }
        } else {
            // Async 401s count here rather than in retryOrFail, because the resend happens in
            // onAuthenticationSessionRefreshed. Starting from 0, the first two 401s refresh
            // (counts 1 and 2) and the third fails (count 3); an earlier 5xx retry uses up one of
            // these.
            retryCount++;
            if (retryCount >= 3) {
                failWith("User session is not authenticated", errorType, errResponse);
                return null;
            }
            AuthAPIRequestController.INSTANCE.refreshAuthenticationSession(context, this);
        }
        return null;
    }

    private T handleServerError(int status, PerkResponse<T> errResponse) throws PerkRequestException {

        String message = errResponse != null ? errResponse.getMessage() : null;
        ErrorType errorType = ErrorType.SERVER_ERROR;
        errorType.setResponseCode(status);
        // The server's message is used when it is non-empty; otherwise a fixed text is used.
        return retryOrFail(TextUtils.isEmpty(message) ? "Perk server is not responding" : message, errorType, errResponse);
    }

    private void handleErrorCode(int status, PerkResponse<T> errResponse, ErrorType errorType) throws PerkRequestException {
        String message = errResponse != null ? errResponse.getMessage() : null;
        errorType.setResponseCode(status);
        // Error details come from the error response's data, or null when there is no error
        // response.
        com.jalsafen.request.model.Error errorDetails = errResponse != null ? parseErrorDetails(errResponse) : null;
        // Set even when null, so an earlier failure's details are not reported for this one.
        errorType.setErrorDetails(errorDetails);
        failWith(TextUtils.isEmpty(message) ? "Error code received: " + status : message, errorType, errResponse);
    }

    private com.jalsafen.request.model.Error parseErrorDetails(PerkResponse<T> errResponse) {

        // Round-trips the data through JSON into Data to read its error details whatever T is. A
        // List serializes to an array, which cannot parse as a Data object, so the catch returns
        // null.
        T data = errResponse.getData();
        if (data == null) {
            return null;
        }
        try {
            String serializedData = new Gson().toJson(data);
            Type type = new TypeToken<Data>() {
            }.getType();

            Data errorDetails = new Gson().fromJson(serializedData, type);
            return errorDetails != null ? errorDetails.getErrorDetails() : null;
        } catch (Throwable e) {
            PerkLogger.e(TAG, "There is an error while finding error details from the response.", e);
            return null;
        }
    }

    private void notifySuccess(final T data, final String message) {

        // The listener is taken out once; it is null if it was already collected or already
        // notified.
        final OnRequestFinishedListener<T> listener = this.listenerRef != null ? this.listenerRef.remove() : null;

        this.listenerRef = null;

        if (listener != null) {
            if (callbackExecutor != null) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(data, message);
                    }
                });
            } else {
                // Without a callback executor, post updates to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(data, message);
                    }
                });
            }
        } else {
            PerkLogger.w(TAG, "Listener is not valid any more that's why cannot inform the listener about successful response.");
        }

        // After a success is delivered the context is no longer needed.
        clearContextRef();
    }

    private T retryOrFail(String failureMessage, ErrorType errorType, PerkResponse<T> errResponse) throws PerkRequestException {

        // Already tried this request 3 times. Stopping now.
        retryCount++;
        // Counts every attempt: the first and second calls here resend (counts 1 and 2), and the
        // third fails (count 3), so at most two resends reach this object.
        if (retryCount >= 3) {
            failWith(failureMessage, errorType, errResponse);
            return null;
        }

        if (isSync) {
            // Retry the request synchronously.
            try {
                // The sync retry goes back through handleResponse, so a second failure can retry
                // again until the count reaches three.
                return handleResponse(call.clone().execute());
            } catch (PerkRequestException e) {
                throw e;
            } catch (Exception e) {
                throw new PerkRequestException(e.getMessage(), errorType, null, e);
            }
        } else {
            // The async retry's response arrives in onResponse, which handles it the same way.
            call.clone().enqueue(this);
        }

        return null;
    }

    private void failWith(String message, ErrorType errorType, PerkResponse<T> errResponse) throws PerkRequestException {
        notifyFailure(message, errorType, errResponse, null);
    }

    private void notifyFailure(final String message, final ErrorType errorType, final PerkResponse<T> errResponse, Throwable e) throws PerkRequestException {

        if (isSync) {
            // In sync mode the failure is thrown at once, and the listener and context are left as
            // they are.
            throw new PerkRequestException(message, errorType, errResponse, e);
        }

        final OnRequestFinishedListener<T> listener = this.listenerRef != null ? this.listenerRef.remove() : null;

        this.listenerRef = null;

        // The shared enum constant carries this request's code and details only until another
        // request of the same type fails; they are put back just before this listener hears.
        final int responseCode = errorType.getResponseCode();
        // Error details are captured along with the code so both can be restored in the posted
        // runnable.
        final com.jalsafen.request.model.Error errorDetails = errorType.getErrorDetails();

        if (listener != null) {
            if (callbackExecutor != null) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        errorType.setResponseCode(responseCode);
                        errorType.setErrorDetails(errorDetails);
                        listener.onFailure(errorType, errResponse);
                    }
                });
            } else {
                // Without a callback executor, post updates to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorType.setResponseCode(responseCode);
                        errorType.setErrorDetails(errorDetails);
                        listener.onFailure(errorType, errResponse);
                    }
                });
            }
        } else {
            PerkLogger.w(TAG, "Listener is not valid any more that's why cannot inform the listener that there is an error while executing request.");
        }

        clearContextRef();
    }

    private T failNoInternet() throws PerkRequestException {
        // Offline failures use the same retry count as server errors and 401s, with no error
        // response.
        return retryOrFail("There is no internet connection while executing request.", ErrorType.NETWORK_ERROR, null);
    }

    /**
     * Releases the weak context reference; repeated calls do nothing once it is null.
     */
    private void clearContextRef() {
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    // Rethrows the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        // The cast to E is erased at runtime, so the throwable propagates unchanged, and the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (E) throwable;
    }
}
