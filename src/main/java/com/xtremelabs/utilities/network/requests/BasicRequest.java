/*
 * Builds and runs one HTTP call with the Apache client and reports the outcome to a
 * RequestListener, leaving subclasses to turn the response into a typed result through
 * handleResponse. A request is set up first, through a constructor and the addPostParam,
 * addGetParam, setPostData and setBasicAuthentication setters. executeRequest then turns getUrl()
 * into a POST, GET or DELETE, applies cookies, timeouts and credentials, and sends it. Every
 * failure it catches becomes a RequestException with code 0. Both the bad-URL path and the finally
 * block end by calling the completion listener's onComplete.
 */
package com.xtremelabs.utilities.network.requests;

import android.os.Build;

import com.xtremelabs.utilities.Logger;
import com.xtremelabs.utilities.network.Credentials;
import com.xtremelabs.utilities.network.Request;
import com.xtremelabs.utilities.network.RequestCompletionListener;
import com.xtremelabs.utilities.network.RequestException;
import com.xtremelabs.utilities.network.RequestListener;
import com.xtremelabs.utilities.network.ssl.CertifiedHttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * BasicRequest contains all the base functionality for networking.
 * 
 */
public abstract class BasicRequest<T> extends Request<T> {
    
    /**
     * Request type names compared in executeRequest; any other string is sent as a GET.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String DELETE = "DELETE";

    /**
     * Indexes into PROTOCOLS for the first constructor; a code outside 0 to 3 keeps the http
     * default.
     */
    public static final int REQUEST_CODE_HTTP = 0;
    public static final int REQUEST_CODE_HTTPS = 1;
    public static final int REQUEST_CODE_SSL = 2;
    public static final int REQUEST_CODE_TSL = 3;
    
    public static final String HTTP_PROTOCOL = "http";
    public static final String HTTPS_PROTOCOL = "https";
    public static final String SSL_PROTOCOL = "ssl";
    public static final String TSL_PROTOCOL = "tsl";
	
	//Order for PROTOCOLS MUST match the REQUEST CODES!!
	public static final String [] PROTOCOLS = {HTTP_PROTOCOL, HTTPS_PROTOCOL, SSL_PROTOCOL, TSL_PROTOCOL};
    private static final String USER_AGENT_HEADER = "User-Agent";

    private String server;
    private String requestString;
    private String requestType;
    /**
     * Prefix placed before server in getUrl; the full-URL constructor empties it.
     */
    private String protocol = PROTOCOLS[REQUEST_CODE_HTTP] + "://";

    private CookieStore cookieStore;
    private RequestListener<T> listener;

    private List<NameValuePair> postParameters;
    private String postData;
    private Credentials credentials;

    public BasicRequest(final String server, final String request, final int protocol, final String requestType, CookieStore cookeStore, KeyStore trusted, RequestListener<T> listener) {
        super(trusted);
        this.server = server;
        this.requestString = request;
        this.requestType = requestType;
        this.cookieStore = cookeStore;
        this.listener = listener;

        if (protocol >= 0 && protocol < PROTOCOLS.length) {
            this.protocol = PROTOCOLS[protocol] + "://";
        }
    }

    /**
     * With protocol and server both empty, getUrl returns url exactly, plus any parameters later
     * appended by addGetParam.
     */
    public BasicRequest(final String url, final String requestType, CookieStore cookeStore, KeyStore trusted, RequestListener<T> listener) {
        super(trusted);
        // Note: if trying to use a URL starting with http://, just use the URL for the constructor
        this.protocol = "";
        this.server = "";

        this.requestString = url;
        this.requestType = requestType;
        this.cookieStore = cookeStore;
        this.listener = listener;
    }

    /**
     * Called by executeRequest only when the status is below 400 and the listener has not been
     * cancelled; a ParseException or IOException thrown here is reported as a failure with code 0.
     */
    public abstract T handleResponse(final HttpResponse response) throws ParseException, IOException;

    @Override
    public void executeRequest(RequestCompletionListener completionListener) {
        T result = null;
        List<Cookie> cookies = null;
        RequestException exception = null;

        // The incremented counter only tags this run's log lines.
        int thisRequest = ++currentRequest;
        // The URL is fixed here, so addGetParam calls made after this point do not change this
        // run; trim drops surrounding whitespace.
        String url = getUrl().trim();

        final HttpParams httpParameters = new BasicHttpParams();
        HttpUriRequest httpRequest = null;

        try {
            // Any requestType other than POST or DELETE, including GET, builds an HttpGet.
            if (requestType.equals(POST)) {
                httpRequest = new HttpPost(url);
            } else if (requestType.equals(GET)) {
                httpRequest = new HttpGet(url);
            } else if (requestType.equals(DELETE)) {
                httpRequest = new HttpDelete(url);
            } else {
                httpRequest = new HttpGet(url);
            }
        } catch (IllegalArgumentException e) {
            // A url the request constructors reject ends the call here, reported through onFailure
            // with code 0, followed by completionListener.onComplete().
            Logger.ex("RequestID: "+thisRequest+" Failed IllegalArgumentException: ", e);
            exception = new RequestException();
            exception.setCode(0);
            if (!listener.isCancelled()) {
                listener.onFailure(exception);
            }
            listener = null;
            completionListener.onComplete();
            return;
        }

        httpRequest.setHeader(USER_AGENT_HEADER, getUserAgent());
        DefaultHttpClient client = new CertifiedHttpClient(httpParameters, trusted);

        if (cookieStore != null) {
            client.setCookieStore(cookieStore);
            Logger.v("Cookies sent:");
            for (Cookie cookie : cookieStore.getCookies()) {
            	Logger.v("Cookie: " + cookie);
            }
        }

        // A value of -1 means no timeout is set here; the same holds for readTimeout below.
        if (connectionTimeout != -1) {
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
        }
        
        if (readTimeout != -1) {
            HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
        }

        client.getConnectionManager().closeExpiredConnections();

        if (credentials != null) {
            // The scope is limited to the request's own host, so these credentials are offered
            // only to that server.
            client.getCredentialsProvider().setCredentials(new AuthScope(httpRequest.getURI().getHost(), -1), new UsernamePasswordCredentials(credentials.getUser(), credentials.getPassword()) );
        }
        
        Logger.i(">>> API Request ID: "+thisRequest+" type: "+requestType + " url: "+url);
        
        try {
            // Form parameters win over postData: once addPostParam has been called, postData is
            // ignored, and for GET and DELETE neither is sent.
            if (requestType.equals(POST)) {
                HttpPost post = (HttpPost)httpRequest;
                if (postParameters != null) {
                    post.setEntity(new UrlEncodedFormEntity(postParameters));

                    Logger.i("Post Parameters");

                    for (NameValuePair param : postParameters) {
                    	Logger.i("key: "+param.getName() + " value: "+param.getValue());
                    }
                } else if (postData != null) {
                    // The raw body is encoded as UTF-8.
                    post.setEntity(new StringEntity(postData, "UTF-8"));
                    
                    Logger.i("Post Body: " + postData);
                }
            }

            for(Header head : httpRequest.getAllHeaders()) {
                Logger.v("Header name: " + head.getName() + " value: " + head.getValue());
            }

            // A listener cancelled before this point skips the network call entirely; result and
            // exception stay null and the finally block only logs the cancellation.
            if (!listener.isCancelled()) {
	            Long start = System.currentTimeMillis();
	
	            HttpResponse response = client.execute(httpRequest);
	            
	            Long finish = System.currentTimeMillis();
	            
	            Long time = finish - start;
	            
	            // Running totals kept across runs give the average logged below, computed with
	            // long division in whole milliseconds, e.g. 250 ms over 3 requests logs 83 ms.
	            apiRequestTime += time;
	            apiRequests += 1;
	            
	            Logger.d("RequestID: "+thisRequest+" API Request Took: "+time + "ms Total API Requests: "+apiRequests+ " Average API Requests Take: "+apiRequestTime/apiRequests+ "ms");
	
	            int httpStatus = response.getStatusLine().getStatusCode();
	
	            Logger.d("<<< RequestID: %d HttpStatus:%d url:%s", thisRequest, httpStatus, url);
	
	            // Error statuses become an IOException so the catch below reports them like
	            // transport failures; e.g. a 404 reaches onFailure with code 0 and handleResponse
	            // is never called.
	            if (httpStatus >= 400) {
	                throw new IOException(String.format("HTTP error status %d", httpStatus));
	            }
	
	            result = handleResponse(response);
	
	            // When a cookie store was passed in, the client was given that store, so this list
	            // is read from the same store the caller owns.
	            cookies = client.getCookieStore().getCookies();
	            
	            if (cookies != null) {
	                for (Cookie cookie : cookies) {
	                    Logger.d("Cookie: "+cookie.toString());
	                }
	            }
            }
        } catch (ClientProtocolException e) {
            Logger.ex("RequestID: "+thisRequest+" Failed clientProtocolException: ", e);
            
            exception = new RequestException();
            exception.setCode(0);
        } catch (ParseException e) {
            Logger.ex("RequestID: "+thisRequest+" Failed ParseException: ", e);
            
            exception = new RequestException();
            exception.setCode(0);
        } catch (IOException e) {
            Logger.ex("RequestID: "+thisRequest+" Failed IOException: ", e);
            
            exception = new RequestException();
            exception.setCode(0);
        } finally {
            // The client is created per run, so its connection manager is shut down here whether
            // the call succeeded or failed.
            client.getConnectionManager().closeExpiredConnections();
            client.getConnectionManager().shutdown();
            
	        // Cancellation is checked again after the call, so a listener cancelled while the
	        // request was in flight receives neither onSuccess nor onFailure.
	        if (!listener.isCancelled()) {
		        if (exception != null) {
		            listener.onFailure(exception);
		        } else {
		            listener.onSuccess(result, cookies);
		        }
	        } else {
	        	Logger.i("Request: "+thisRequest+" Cancelled");
	        }
	        
	        //set to null to let the garbage collector have its way
	        listener = null;
	        completionListener.onComplete();
        }
    }
    
    @Override
    public boolean isCancelled() {
    	// Cancellation state lives in the listener; this request keeps no flag of its own.
    	return listener.isCancelled();
    }
    
    private String getUserAgent() {
        // Built on each call from the device's Android release string.
        return String.format("Xtreme Labs Android HTTP Framework on device with Android OS %s",
                Build.VERSION.RELEASE);
    }

    /**
     * The list is created on first use; repeated keys are kept as separate pairs in the order
     * added.
     */
    public void addPostParam(String key, String value) {
        if (postParameters == null) {
            postParameters = new ArrayList<NameValuePair>();
        }

        postParameters.add(new BasicNameValuePair(key, value));
    }

    /**
     * Formats the int in decimal and defers to the String overload.
     */
    public void addPostParam(String key, int value) {
        addPostParam(key, Integer.toString(value));
    }

    /**
     * Example: on a requestString of "/items", addGetParam("q", "a b") then addGetParam("n", "1")
     * gives "/items?q=a+b&n=1". Only requestString is checked for '?'; with the full-URL
     * constructor, that string is the whole URL.
     */
    public void addGetParam(String key, String value) {
        if (requestString.indexOf('?') == -1) {
            requestString += '?';
        } else {
            requestString += '&';
        }

        // This URLEncoder.encode overload uses the platform default charset and turns a space into
        // '+'.
        String encodedKey = URLEncoder.encode(key);
        String encodedValue = URLEncoder.encode(value);
        requestString += encodedKey + '=' + encodedValue;
    }

    /**
     * Sent only for a POST with no form parameters added.
     */
    public void setPostData(String data) {
        this.postData = data;
    }

    /**
     * Applied in executeRequest with an AuthScope of the request host and any port.
     */
    public void setBasicAuthentication(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public String getUrl() {
        return protocol + server + requestString;
    }

}
