/*
 * Rewrites each HTTP request sent through the Retrofit clients from create so that it carries an
 * auth token, a timestamp and signed headers, and logs requests and responses at INFO level.
 * intercept reads the weakly held application context stored by setApplicationContext, and without
 * it the request goes out unsigned. addAuthToRequest puts the token in the path and then branches
 * on the method. A GET gets the token and timestamp in its query, and the encoded query is signed.
 * POST, PUT and DELETE bodies are rebuilt as form or JSON with the timestamp and token, and the
 * final body text is signed. setApplicationContext also captures the WebView User-Agent, so it
 * should run before requests are sent.
 */
package com.jalsafen.request;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.jalsafen.request.auth.RequestSigner;
import com.jalsafen.request.util.DeviceInfoUtil;
import com.jalsafen.util.PerkLogger;
import com.jalsafen.util.reference.PerkWeakReference;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Retrofit;

public class APIRequestFacade implements Interceptor {

    private static final String TAG = APIRequestFacade.class.getSimpleName();

    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");

    /**
     * Single shared instance, so the client, context and user agent below are shared by every
     * Retrofit built from it.
     */
    public static final APIRequestFacade INSTANCE = new APIRequestFacade();

    /**
     * Built on the first create call and reused afterwards, even when a later call passes a
     * different base URL.
     */
    private OkHttpClient httpClient = null;
    /**
     * Stays null until setApplicationContext runs; while it is null or its referent is gone,
     * intercept sends requests without auth.
     */
    private PerkWeakReference<Context> applicationContext = null;
    private PerkWeakReference<WebView> webView = null;
    /**
     * Stays null when the WebView could not be created; addAuthHeaders then sets no User-Agent
     * header.
     */
    private String userAgent;

    /**
     * Builds the day name, day, month name, year, time and zone offset with English names whatever
     * the device locale. A null return makes callers skip auth rather than fail.
     */
    private String getTimestamp() {
        SimpleDateFormat format = null;
        try {
            format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            return format.format(new Date());
        } catch (IllegalArgumentException e) {
            PerkLogger.e(TAG, "Error while parsing current timestamp", e);
            return null;
        }
    }

    /**
     * Creates a fresh WebView on the application context only to read its default user-agent
     * string, clearing any earlier reference first. A RuntimeException during creation yields
     * null.
     */
    private String getUserAgent(Context context) {
        if (webView != null) {
            webView.clear();
            webView = null;
        }

        try {
            webView = new PerkWeakReference<>(new WebView(context.getApplicationContext()));
            // The WebView is only weakly held, so it may already have been collected by this
            // point.
            if (webView == null || webView.get() == null) {
                return null;
            }
            return webView.get().getSettings().getUserAgentString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Writes the body into an in-memory buffer and decodes it as UTF-8. It is called more than
     * once per request (signing, logging), so the body must be writable repeatedly. Failures
     * become an unchecked IllegalStateException that escapes intercept and stops the request.
     */
    private String readBody(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException | UnsupportedCharsetException | Error e) {
            throw new IllegalStateException("Error while reading request body", e);
        }
    }

    /**
     * The path token is added for every method. Methods other than the four listed, such as PATCH,
     * get only the path token, with no timestamp or signature.
     */
    private Request addAuthToRequest(Context context, Request request)
            throws AuthFailureException {
        String requestMethod = request.method();
        if (TextUtils.isEmpty(requestMethod)) {
            PerkLogger.e(TAG, "Request method is not provided for Perk API request.");
            throw new IllegalStateException("Request method is not provided for Perk API request.");
        }

        // Add Perk auth token in the request URL
        request = AuthTokenInjector.INSTANCE.injectTokenInPath(context, request);

        // Add timestamp and authorization header in the request
        switch (requestMethod) {
            case "GET":
                request = addAuthToQuery(context, request);
                break;
            case "POST":
            case "PUT":
            case "DELETE":
                request = addAuthToBody(context, request);
                break;
            default:
                PerkLogger.e(TAG, "Currently we do not support adding authentication to request " +
                        "method: " + requestMethod);
                break;
        }

        return request;
    }

    /**
     * The timestamp is always added to the builder before the other fields. With no original form
     * text, the body holds only the timestamp. Otherwise the original text and the builder go to
     * AuthTokenInjector, which fills the remaining fields.
     */
    private RequestBody buildFormBody(Context context, String timestamp, String formBody)
            throws AuthFailureException {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("timestamp", timestamp);

        if (TextUtils.isEmpty(formBody)) {
            return builder.build();
        }

        AuthTokenInjector.INSTANCE.injectTokenInForm(context, formBody, builder);
        return builder.build();
    }

    /**
     * A null return means the caller sends the request unchanged. That happens when the timestamp
     * fails or the content type is missing or unsupported. A missing or empty body becomes a form
     * body holding only the timestamp. For example, a JSON body {"a":1} comes back as a JSON
     * object with a, timestamp and the injected token.
     */
    private RequestBody authorizeBody(Context context, RequestBody requestBody)
            throws AuthFailureException {
        String timestamp = getTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            // Timestamp could not be generated
            return null;
        }

        if (requestBody == null) {
            return buildFormBody(context, timestamp, null);
        }

        String bodyStr = readBody(requestBody);
        if (TextUtils.isEmpty(bodyStr)) {
            return buildFormBody(context, timestamp, null);
        }

        // The content type is only checked once the body is known to be non-empty, so an empty
        // body without a type still gets a timestamp.
        MediaType mediaType = requestBody.contentType();
        if (mediaType == null) {
            PerkLogger.w(TAG, "Content type for the request is not available, that's why not " +
                    "adding authorization details.");
            return null;
        }

        // Only type and subtype are compared, so a type with a charset parameter, such as
        // application/json; charset=utf-8, still matches.
        if (isSameMediaType(FORM_MEDIA_TYPE, mediaType)) {
            return buildFormBody(context, timestamp, bodyStr);
        }

        if (isSameMediaType(JSON_MEDIA_TYPE, mediaType)) {
            return buildJsonBody(context, timestamp, bodyStr);
        }

        PerkLogger.w(TAG, "Content type " + mediaType + " is not supported, that's why not " +
                "adding authorization details.");

        return null;
    }

    /**
     * The signed content is the encoded query for GET and the final body text for the other
     * methods. header() replaces any value the request already had.
     */
    private void addAuthHeaders(Context context, Request.Builder reqBuilder, String contentToSign) {
        reqBuilder.header("Authorization", RequestSigner.INSTANCE.buildAuthorization(context, contentToSign));
        reqBuilder.header("Device-Info", DeviceInfoUtil.INSTANCE.getDeviceInfo(context));
        if (userAgent != null)
            reqBuilder.header("User-Agent", userAgent);
        if (JSON_MEDIA_TYPE != null)
            reqBuilder.header("Accept", JSON_MEDIA_TYPE.toString());
    }

    /**
     * Skips all work unless the logger's current level value is at least INFO's, so reading the
     * body costs nothing when logging is off.
     */
    private void logRequest(Request request) {
        if (PerkLogger.LogLevel.INFO.level > PerkLogger.getLogLevel().level) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(request.method());
        builder.append(" ");
        builder.append(request.url().toString());
        builder.append("\n");
        // Authorization header is left out of the log
        builder.append(request.headers().newBuilder().removeAll("Authorization").build().toString());
        builder.append("\n");

        RequestBody body = request.body();
        if (body != null) {
            // This reads the signed body again. A failure here throws before chain.proceed, so the
            // request is never sent.
            String bodyStr = readBody(request.body());
            builder.append(bodyStr);
            builder.append("\n");
        }

        PerkLogger.i(TAG, "------------ Request ------------\n" + builder.toString());
    }

    /**
     * Reads the status, request line and headers, and reads the body only through peekBody, which
     * leaves the response body for the caller to read.
     */
    private void logResponse(Response response) {
        if (PerkLogger.LogLevel.INFO.level > PerkLogger.getLogLevel().level) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(response.code());
        builder.append(" ");
        builder.append(response.message());
        builder.append(" --> ");
        builder.append(response.request().method());
        builder.append(" ");
        builder.append(response.request().url());
        builder.append("\n");
        builder.append(response.headers().toString());
        builder.append("\n");

        try {
            String contentLengthStr = response.header("Content-Length");
            if (!TextUtils.isEmpty(contentLengthStr)) {
                // The peek limit is twice the declared length. For example, Content-Length 120
                // allows up to 240 bytes. Without the header, as with chunked responses, the body
                // is not logged. A non-numeric value is caught below.
                builder.append(response.peekBody(Integer.valueOf(contentLengthStr.trim()) * 2).string());
                builder.append("\n");
            }
        } catch (IOException | NumberFormatException e) {
            PerkLogger.e(TAG, "Error while parsing response", e);
        }

        PerkLogger.i(TAG, "------------ Response ------------\n" + builder.toString());
    }

    /**
     * Two null types count as the same. Parameters such as charset are ignored.
     */
    private boolean isSameMediaType(MediaType firstType, MediaType secondType) {
        return ((firstType == null && secondType == null) ||
                (firstType != null && secondType != null &&
                TextUtils.equals(firstType.type(), secondType.type()) &&
                TextUtils.equals(firstType.subtype(), secondType.subtype())));
    }

    /**
     * setQueryParameter replaces any existing timestamp parameter instead of adding a second one.
     * The signature covers the whole encoded query after token injection, so the order of
     * parameters in the URL affects the signature.
     */
    private Request addAuthToQuery(Context context, Request request) {
        HttpUrl requestUrl = request.url();
        if (requestUrl == null) {
            throw new IllegalStateException("Request URL is invalid for Perk API request.");
        }

        String timestamp = getTimestamp();
        if (TextUtils.isEmpty(timestamp)) {
            // Timestamp could not be generated
            return request;
        }

        HttpUrl.Builder urlBuilder = requestUrl.newBuilder();
        AuthTokenInjector.INSTANCE.injectTokenInQuery(context, requestUrl, urlBuilder);
        urlBuilder.setQueryParameter("timestamp", timestamp);
        HttpUrl updatedUrl = urlBuilder.build();

        // The encoded query is used to build the authorization header
        String queryParamsStr = updatedUrl.encodedQuery();
        if (TextUtils.isEmpty(queryParamsStr)) {
            // Do not add authentication if no parameters are available
            PerkLogger.e(TAG, "Query string for the request is not available that's why cannot " +
                    "add authentication header.");
            // The request returned here keeps the path token added earlier but drops the query
            // changes.
            return request;
        }

        Request.Builder reqBuilder = request.newBuilder();
        reqBuilder.url(updatedUrl);
        addAuthHeaders(context, reqBuilder, queryParamsStr);

        return reqBuilder.build();
    }

    /**
     * The body must be a JSON object. An array or primitive makes getAsJsonObject throw
     * IllegalStateException, which is rethrown with a clearer message. The rebuilt body uses plain
     * application/json, so any charset parameter on the original type is dropped.
     */
    private RequestBody buildJsonBody(Context context, String timestamp,
                                      String requestBody) {
        try {
            // Parse the JSON request body into a JSON object
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(requestBody).getAsJsonObject();

            // Add timestamp in the JSON body
            jsonObject.addProperty("timestamp", timestamp);

            // Inject Perk auth token in the request body
            AuthTokenInjector.INSTANCE.injectTokenInJson(context, jsonObject);

            requestBody = jsonObject.toString();
            return RequestBody.create(JSON_MEDIA_TYPE, requestBody);
        } catch (JsonSyntaxException | IllegalStateException e) {
            throw new IllegalStateException("Error while parsing JSON request body", e);
        }
    }

    /**
     * The rebuilt body replaces the old one through the builder call that matches the method, so
     * the method itself is unchanged.
     */
    private Request addAuthToBody(Context context, Request request)
            throws AuthFailureException {
        // Add timestamp and auth details to the request body
        RequestBody requestBody = authorizeBody(context, request.body());
        if (requestBody == null) {
            // Authorization details could not be added; the request goes out unchanged
            return request;
        }

        // Replace the request body with the updated request body
        Request.Builder reqBuilder = request.newBuilder();
        switch (request.method()) {
            case "POST":
                reqBuilder.post(requestBody);
                break;
            case "PUT":
                reqBuilder.put(requestBody);
                break;
            case "DELETE":
                reqBuilder.delete(requestBody);
                break;
            default:
                PerkLogger.e(TAG, "Adding authorization parameter is not support for request " +
                        "method: " + request.method());
                break;
        }

        // The body is read back from the new RequestBody, so the signature covers exactly the
        // bytes sent, including the added timestamp and token.
        addAuthHeaders(context, reqBuilder, readBody(requestBody));
        return reqBuilder.build();
    }

    public Retrofit create(String baseUrl) {
        // The system property viggle.api.url, when set, sends every client to that one address.
        String apiUrl = System.getProperty("viggle.api.url");
        if (!TextUtils.isEmpty(apiUrl)) {
            baseUrl = apiUrl;
        }
        PerkLogger.i(TAG, "Initializing API request facade for base URL: " + baseUrl);
        // Every Retrofit returned shares this client and so shares this interceptor.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().addInterceptor(this).build();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory2.createDefault())
                .addCallAdapterFactory(new PerkRequestCallAdapterFactory())
                .client(httpClient)
                .build();
    }

    /**
     * The request is authorized first and logged afterwards, so the log shows the final URL and
     * body, without the Authorization header.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request == null) {
            throw new IllegalStateException("Request details are not available that's why cannot " +
                "send the request");
        }

        // Context is held weakly and may have been collected
        Context context = applicationContext != null ? applicationContext.get() : null;
        // With no context the request still proceeds, only without token, timestamp or signature.
        if (context != null) {
            request = addAuthToRequest(context, request);
        } else {
            PerkLogger.e(TAG, "Application context is not valid any more that's why cannot " +
                    "send the request");
        }

        logRequest(request);

        // Execute the request and log the response
        Response response = chain.proceed(request);
        logResponse(response);
        return response;
    }

    /**
     * The early return compares the argument with the stored application context. Passing an
     * Activity therefore never matches and rebuilds the reference and the WebView. The context
     * must be non-null, because getApplicationContext is called on it.
     */
    public void setApplicationContext(Context context) {
        if (applicationContext != null) {
            if (context == applicationContext.get()) {
                return;
            }

            applicationContext.clear();
            applicationContext = null;
        }

        applicationContext = new PerkWeakReference<>(context.getApplicationContext());
        userAgent = getUserAgent(context);
    }
}
