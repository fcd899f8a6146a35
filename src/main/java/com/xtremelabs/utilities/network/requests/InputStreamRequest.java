package com.xtremelabs.utilities.network.requests;

import com.xtremelabs.utilities.network.RequestListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * A request whose result is the body of the answer as a stream. The body is read in full before
 * the connection is closed, so the stream stays readable afterwards.
 */
public class InputStreamRequest extends BasicRequest<InputStream> {

    public InputStreamRequest(String url, String requestType, CookieStore cookieStore, KeyStore trusted,
            RequestListener<InputStream> listener) {
        super(url, requestType, cookieStore, trusted, listener);
    }

    @Override
    public InputStream handleResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new IOException("The answer has no body: " + getUrl());
        }
        return new ByteArrayInputStream(EntityUtils.toByteArray(entity));
    }
}
