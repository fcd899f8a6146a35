/*
 * Sends the app's HTTP API calls and turns each reply into a ResponseWrapper. doCall builds the
 * full URL with generateFullRequestUrl, sends it through makeNetworkRequest, reads the body with
 * getResponseString, and maps failures to BAD_URL, CONNECTION_ERROR or UNKNOWN_ERROR wrappers.
 * Every caller shares two static clients: a cookie-keeping base client built at class load, and a
 * response cache wrapped around it. Ad and engagement URLs skip the cache. A static map remembers
 * the last URL sent for each generated URL, so a cache-breaking timestamp carries over to later
 * requests for it.
 */
package com.cydalor.viggle.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.util.Log;

import com.cydalor.viggle.ForceUpgradeActivity;
import com.cydalor.viggle.ViggleApp;
import com.cydalor.viggle.asynctasks.ApiRequest;
import com.cydalor.viggle.model.ResponseError;
import com.cydalor.viggle.model.ResponseWrapper;
import com.loopj.android.http.PersistentCookieStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.ContentEncodingHttpClient;
import org.apache.http.impl.client.cache.CacheConfig;
import org.apache.http.impl.client.cache.CachingHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class ServiceManager {

    /**
     * Base client that performs every request. cachingClient wraps it, while setCredentials and
     * resetClients act on it directly.
     */
    private static ContentEncodingHttpClient httpclient;
    /**
     * Response cache over httpclient, returned by getMainClient and used for every request except
     * ad and engagement URLs.
     */
    private static CachingHttpClient cachingClient;
    private static CacheConfig cacheConfig;

    /**
     * Replaced on each getNewHttpClient call, so it always refers to the store attached to the
     * newest base client.
     */
    public static PersistentCookieStore cookieStore;

    public static boolean bypassSSLCertificates = false; // DEBUG ONLY
    public static String TAG = ServiceManager.class.getSimpleName();

    /**
     * Both timeouts are applied in getNewHttpClient, so a changed value only affects clients
     * created afterwards.
     */
    private static int CONNECTION_TIMEOUT_MILLIS = 20000;
    private static int SOCKET_TIMEOUT_MILLIS = 20000;

    /**
     * Maps each generated URL, without any timestamp, to the URL last actually sent for it. It
     * holds one entry per distinct generated URL.
     */
    private static Map<String, String> requestUrlMap = new HashMap<String, String>();

    static {
        // Runs once at class load, while httpclient is still null. The first use of ServiceManager
        // therefore needs ViggleApp's context and BootstrapUtil's base API URL, because
        // getNewHttpClient reads both.
        if (httpclient == null) {
            createClients();
        }
    }

    /**
     * Returns the caching wrapper rather than the base client, so requests made through it may be
     * answered from the cache.
     */
    public static HttpClient getMainClient() {
        return cachingClient;
    }

    private static void createClients() {

        cacheConfig = new CacheConfig();
        // Keeps up to 50 cached responses of at most 10000 bytes each; larger responses pass
        // through uncached.
        cacheConfig.setMaxCacheEntries(50);
        cacheConfig.setMaxObjectSizeBytes(10000);

        httpclient = getNewHttpClient();
        // The cache lives inside this wrapper, so rebuilding it in resetClients drops every cached
        // response.
        cachingClient = new CachingHttpClient(httpclient, cacheConfig);

        Log.d(TAG, "CACHING - creating new cachingClient");
    }

    public static void resetClients() {
        // The old client is kept only so its connection manager can be shut down once the static
        // fields already point at the new pair.
        ContentEncodingHttpClient oldClient = httpclient;
        createClients();
        if (oldClient != null) {
            oldClient.getConnectionManager().shutdown();
        }
    }

    public static void clearCookies() {
        cookieStore.clear();
    }

    /**
     * Makes an outbound API request and wraps the parsed response or the error that occurred.
     */
    public static ResponseWrapper doCall(ApiRequest apiRequest) {

        // Checked on every call, so the logging properties are set again each time while wire
        // logging is enabled.
        if (ViggleLog.WIRE_ENABLED) {
            enableWireLogging();
        }

        HttpResponse response;

        String requestUrl;
        // Stays empty unless a 200 response body is read, which sends every non-200 reply to the
        // UNKNOWN_ERROR branch below.
        String responseStr = StringUtils.EMPTY;
        ResponseWrapper wrapper;
        boolean ioExceptionOccurred = false;

        try {
            // UnsupportedEncodingException from URL encoding is an IOException, so it lands in the
            // catch below and yields CONNECTION_ERROR.
            requestUrl = generateFullRequestUrl(apiRequest);
            if (StringUtils.isBlank(requestUrl)) {
                // Returned early, so this wrapper gets no URL, no request id and no force-upgrade
                // check.
                wrapper = ResponseWrapper.createErrorResponseWrapper(
                        ResponseError.ResponseErrorType.BAD_URL, apiRequest);
                return wrapper;
            }
            ViggleLog.i(TAG, "[STATS] - URL ===== " + requestUrl);
            response = makeNetworkRequest(requestUrl, apiRequest);

            ViggleLog.d(TAG, "Status code: " + response.getStatusLine().getStatusCode());

            // Gives an empty string for any status other than 200. For example, a 404 body is
            // discarded and the call ends as UNKNOWN_ERROR.
            responseStr = getResponseString(response);

        } catch (IOException ioe) {
            ioe.printStackTrace();
            ioExceptionOccurred = true; // dont throw here, just check the flag and return a wrapper with the error.
        }

        ViggleLog.d(TAG, "Response String: " + responseStr);

        if (ioExceptionOccurred) {
            wrapper = ResponseWrapper.createErrorResponseWrapper(
                            ResponseError.ResponseErrorType.CONNECTION_ERROR, apiRequest);
        } else if (StringUtils.length(responseStr) > 0) {
            // Any non-empty 200 body is handed to the JSON parser along with the request.
            wrapper = ResponseWrapper.createFromJson(responseStr, apiRequest);
        } else {
            wrapper = ResponseWrapper.createErrorResponseWrapper(
                    ResponseError.ResponseErrorType.UNKNOWN_ERROR, apiRequest);
        }

        // set url
        if (StringUtils.isNotBlank(apiRequest.getOverrideUrl())) {
            // The wrapper records the request's own URL, not the generated one carrying device
            // parameters and a timestamp.
            wrapper.setUrl(apiRequest.getOverrideUrl());
        } else {
            wrapper.setUrl(apiRequest.getRequestUrl());
        }

        // set request id
        wrapper.setRequestId(apiRequest.getRequestId());

        // a force-upgrade error from the server opens the upgrade screen
        if (wrapper != null && wrapper.getErrors() != null) {
            // Every error with code API_SVC_403 starts the screen, so two such errors start it
            // twice.
            for (ResponseError err : wrapper.getErrors()) {
                if (StringUtils.equals(err.getServerCode(), "API_SVC_403")) {

                    Intent intent = new Intent(ViggleApp.getAppContext(),
                            ForceUpgradeActivity.class);
                    // This flag is needed because the activity is started from the application
                    // context, not from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Without an upgrade URL the extra is left out.
                    if (StringUtils.isNotBlank(err.getUpgradeUrl())) {
                        intent.putExtra(ForceUpgradeActivity.EXTRA_KEY_UPGRADE_URL,
                                err.getUpgradeUrl());
                    }

                    ViggleApp.getAppContext().startActivity(intent);
                }
            }
        }

        return wrapper;
    }

    /**
     * Raises java.util.logging to FINEST for the HttpClient wire and header loggers. It also sets
     * commons-logging system properties that send the same loggers through SimpleLog at debug
     * level with timestamps.
     */
    private static void enableWireLogging() {
        Logger.getLogger("org.apache.http.wire").setLevel(Level.FINEST);
        Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);

        System.setProperty("org.apache.commons.logging.Log",
                "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
        System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
        System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http",
                "debug");
        System.setProperty(
                "org.apache.commons.logging.simplelog.log.org.apache.http.headers",
                "debug");
    }

    /**
     * Builds the full request url with device, network and request parameters.
     */
    public static String generateFullRequestUrl(ApiRequest apiRequest)
            throws UnsupportedEncodingException {

        StringBuilder requestUrl = new StringBuilder();

        if (StringUtils.isNotBlank(apiRequest.getOverrideUrl())) {
            // An override URL is sent as is, with no device, network or request parameters
            // appended.
            requestUrl.append(apiRequest.getOverrideUrl());
        } else {
            if (StringUtils.isBlank(apiRequest.getRequestUrl())) {
                // A null return makes doCall answer with BAD_URL.
                return null;
            }

            String cxType = "";

            ConnectivityManager cm = (ConnectivityManager) ViggleApp.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            State mobile = null;
            State wifi = null;

            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null) {
                mobile = netInfo.getState();
            }

            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null) {
                wifi = netInfo.getState();
            }

            // Wi-Fi wins when both networks are up. If neither is connected or connecting, cx_type
            // is sent with an empty value.
            if ((wifi == State.CONNECTED) || (wifi == State.CONNECTING)) {
                cxType = "wifi";
            } else if ((mobile == State.CONNECTED) || (mobile == State.CONNECTING)) {
                cxType = "cell";
            }

            int timeOffset = Calendar.getInstance().getTimeZone()
                    .getOffset(System.currentTimeMillis()) / 1000;

            requestUrl = new StringBuilder(apiRequest.getRequestUrl());

            // The request URL must not already contain a query string, because the first parameter
            // always opens with a question mark.
            requestUrl.append("?device_id=" + GeneralUtils.getUUID(ViggleApp.getAppContext()));
            requestUrl.append("&app_id=droda");
            requestUrl.append("&dev=" + URLEncoder.encode(Build.MODEL, "UTF-8"));
            requestUrl.append("&os=android");
            requestUrl.append("&vigver=" + AndroidUtils.getAppVersionCode(ViggleApp.getAppContext()));
            requestUrl.append("&carrier=" + URLEncoder.encode(ViggleApp.carrier, "UTF-8"));
            requestUrl.append("&store_src=" + URLEncoder.encode(Constants.STORE_SOURCE.name(), "UTF-8"));
            requestUrl.append("&cx_type=" + URLEncoder.encode(cxType, "UTF-8"));
            requestUrl.append("&tz=" + TimeZone.getDefault().getID());

            if (apiRequest.getParams() != null) {

                Set<String> keys = apiRequest.getParams().keySet();
                for (String key : keys) {

                    // Blank or null values are sent empty; for example, a param mapped to
                    // whitespace becomes key= in the URL.
                    String value = StringUtils.EMPTY;

                    if (StringUtils.isNotBlank(apiRequest.getParams().get(key))) {
                        value = apiRequest.getParams().get(key);
                    }

                    requestUrl.append("&").append(URLEncoder.encode(key)).append("=")
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }

            // Each program id adds its own program_id pair, so three ids give three repeated keys.
            if (apiRequest.getProgramIds() != null && apiRequest.getProgramIds().size() > 0) {
                for (String programId : apiRequest.getProgramIds()) {
                    requestUrl.append("&program_id=").append(programId);
                }
            }
        }

        // append the current time stamp when the cache should be broken
        String requestedUrl = requestUrl.toString();
        String cachedUrl;

        if (requestUrlMap.get(requestedUrl) == null){
            cachedUrl = requestedUrl;
        } else {
            cachedUrl = requestUrlMap.get(requestedUrl);
        }

        // Example for a generated URL U. The first plain call stores U→U and returns U. A
        // cache-breaking call strips any old &ts from the stored value, returns U&ts=T and stores
        // that. Later plain calls keep returning U&ts=T until the next break replaces the stamp.
        if (apiRequest.isBreakCache()) {
            cachedUrl = removeTimestampFromEnd(cachedUrl); // remove the timestamp first so we don't keep appending.
            cachedUrl = cachedUrl + "&ts=" + System.currentTimeMillis();
            requestUrlMap.put(requestedUrl, cachedUrl);
        } else if (requestUrlMap.containsKey(requestedUrl)) {
            cachedUrl = requestUrlMap.get(requestedUrl);
        } else {
            // On first sight, the URL maps to itself.
            requestUrlMap.put(requestedUrl, requestedUrl);
        }

        return cachedUrl;
    }

    private static String removeTimestampFromEnd(final String url) {
        String modifiedUrl = url;

        if (StringUtils.isBlank(modifiedUrl)) {
            modifiedUrl = null;
        } else {
            // Cuts at the last &ts, so U?a=1&ts=1700 becomes U?a=1. A URL without &ts comes back
            // unchanged, and a blank one becomes null.
            int index = StringUtils.lastIndexOf(modifiedUrl, "&ts");
            if (index >= 0) {
                modifiedUrl = modifiedUrl.substring(0, index);
            }
        }

        return modifiedUrl;
    }

    private static HttpResponse makeNetworkRequest(String requestUrl, ApiRequest apiRequest)
            throws IOException {

        HttpUriRequest request;
        Map<String, String> postParams = apiRequest.getPostParams();

        // A null post map means GET. An empty map still makes a POST, with an empty form body.
        if (postParams == null) {
            // this is a GET request
            request = new HttpGet(requestUrl);
        } else {
            // this is a POST request
            request = new HttpPost(requestUrl);

            List<NameValuePair> list = new ArrayList<NameValuePair>();

            for (String key : postParams.keySet()) {
                list.add(new BasicNameValuePair(key, postParams.get(key)));
            }

            ((HttpPost)request).setEntity(new UrlEncodedFormEntity(list));
        }

        // Credentials go onto the shared base client's provider and stay there for later requests.
        if (apiRequest.hasUsernameAndPassword()) {
            setCredentials(apiRequest);
        }

        HttpContext localContext = new BasicHttpContext();
        HttpResponse response;

        // Ad and engagement URLs go straight to the base client, so they are never served from or
        // stored in the response cache. Every other request goes through the caching client.
        if (StringUtils.equals(apiRequest.getRequestUrl(), BootstrapUtil.getAdURL())
                || StringUtils.equals(apiRequest.getRequestUrl(),
                BootstrapUtil.getEngagementURL())) {
            response = httpclient.execute(request, localContext);
        } else {
            response = getMainClient().execute(request, localContext);
        }

        return response;
    }

    private static void setCredentials(final ApiRequest apiRequest) {
        // This is the shared base client's provider, so the credentials apply to every later
        // request through it that matches the scope.
        CredentialsProvider provider = httpclient.getCredentialsProvider();

        // Username and password are read from apiRequest each time the client asks for them, not
        // copied at this point.
        Credentials creds = new Credentials() {
            @Override
            public Principal getUserPrincipal() {
                Principal p = new Principal() {

                    @Override
                    public String getName() {
                        return apiRequest.getUsername();
                    }
                };
                return p;
            }

            @Override
            public String getPassword() {
                return apiRequest.getPassword();
            }
        };

        // Credentials are bound to one fixed host on port 80, so requests to other hosts or ports
        // do not match this scope.
        AuthScope authScope = new AuthScope("www.auth-host.example", 80);

        provider.setCredentials(authScope, creds);

        httpclient.setCredentialsProvider(provider);
    }

    private static String getResponseString(HttpResponse response)
            throws ClientProtocolException, IOException {

        StringBuilder responseStr = new StringBuilder();

        HttpEntity entity = null;
        InputStream is = null;
        InputStreamReader isReader = null;
        BufferedReader bufferedReader = null;

        entity = response.getEntity();
        // Only a 200 response with a body is read. For any other status the body is consumed so
        // the connection can be reused, and an empty string is returned.
        if ((entity != null) && (response.getStatusLine() != null)
                && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {

            try {
                is = entity.getContent();
                isReader = new InputStreamReader(is);
                bufferedReader = new BufferedReader(isReader);
                String nextLine = StringUtils.EMPTY;

                // Line breaks are dropped, so a body of two lines ab and cd comes back as abcd.
                while ((nextLine = bufferedReader.readLine()) != null) {
                    responseStr.append(nextLine);

                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } catch (IllegalStateException e) {
                // An IllegalStateException from reading the content is only logged, and whatever
                // was read so far is returned.
                e.printStackTrace();
            } finally {
                // Close failures are only logged, so they never replace the result or an exception
                // already being thrown.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (isReader != null) {
                        isReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (entity != null) {
            entity.consumeContent();
        }

        return responseStr.toString();
    }

    private static ContentEncodingHttpClient getNewHttpClient() {
        // Built only to lend its default params and scheme registry to the pooled connection
        // manager below; this client itself is not returned.
        ContentEncodingHttpClient baseClient = new ContentEncodingHttpClient();

        ClientConnectionManager conMan = baseClient.getConnectionManager();
        HttpParams params = baseClient.getParams();

        ThreadSafeClientConnManager safeConnManager = new ThreadSafeClientConnManager(params,
                conMan.getSchemeRegistry());

        // The returned client runs on a pooled connection manager and shares the base client's
        // params object.
        ContentEncodingHttpClient client = new ContentEncodingHttpClient(safeConnManager, params);

        // delegates to the default SSL socket factory, setting the host name on layered sockets
        SocketFactory layeredSocketFactory = new LayeredSocketFactory() {

            // Every socket operation is handed to the platform's default SSL factory, apart from
            // the host-name step before layering.
            SSLSocketFactory delegate = SSLSocketFactory.getSocketFactory();

            @Override
            public Socket createSocket() throws IOException {
                return delegate.createSocket();
            }

            @Override
            public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
                    int localPort, HttpParams params) throws IOException {
                return delegate.connectSocket(sock, host, port, localAddress, localPort,
                        params);
            }

            @Override
            public boolean isSecure(Socket sock) throws IllegalArgumentException {
                return delegate.isSecure(sock);
            }

            @Override
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                    throws IOException {
                // Sets the host name on the socket's address before the layered TLS socket is
                // created on top of it.
                injectHostname(socket, host);
                return delegate.createSocket(socket, host, port, autoClose);
            }

            private void injectHostname(Socket socket, String host) {
                // Any failure of the reflective write is ignored, and createSocket still
                // delegates.
                try {
                    Field field = InetAddress.class.getDeclaredField("hostName");
                    field.setAccessible(true);
                    field.set(socket.getInetAddress(), host);
                } catch (Exception ignored) {
                }
            }
        };

        // this checks the developer flag as well as the api url. we dont bypass the ssl certs if we're looking at the live site.
        if (bypassSSLCertificates || BootstrapUtil.getBaseApiURL().equals(Constants.DEV_PREFIX)) {
            client.getConnectionManager().getSchemeRegistry()
                    .register(new Scheme("https", new EasySSLSocketFactory(), 443));
        } else {
            client.getConnectionManager().getSchemeRegistry()
                    .register(new Scheme("https", layeredSocketFactory, 443));
        }

        // Both timeouts are 20000 ms. A connect or read that waits longer throws an IOException,
        // which doCall reports as CONNECTION_ERROR.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                CONNECTION_TIMEOUT_MILLIS);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                SOCKET_TIMEOUT_MILLIS);

        // UTF-8 is the default charset for request content.
        client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

        // cookie store
        cookieStore = new PersistentCookieStore(ViggleApp.getAppContext());
        // A new persistent store replaces cookieStore here, so after resetClients, clearCookies
        // acts on the new client's store.
        client.setCookieStore(cookieStore);

        return client;
    }

    HttpRequestInterceptor preemptiveAuth = new HttpRequestInterceptor() {

        @Override
        public void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException {

            AuthState authState = (AuthState) context.getAttribute(
                    ClientContext.TARGET_AUTH_STATE);
            CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(
                    ClientContext.CREDS_PROVIDER);
            HttpHost targetHost = (HttpHost) context.getAttribute(
                    ExecutionContext.HTTP_TARGET_HOST);

            if (authState.getAuthScheme() == null) {
                AuthScope authScope = new AuthScope(targetHost.getHostName(),
                        targetHost.getPort());
                Credentials creds = credsProvider.getCredentials(authScope);

                if (creds != null) {
                    authState.setAuthScheme(new BasicScheme());
                    authState.setCredentials(creds);
                }
            }
        }

    };
}
