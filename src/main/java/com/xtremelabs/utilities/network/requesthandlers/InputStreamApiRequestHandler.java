/*
 * Makes a GET InputStreamRequest for the fixed URL given at construction, using the supplied key
 * store and listener, and hands the response stream on unchanged as the handler's data.
 */
package com.xtremelabs.utilities.network.requesthandlers;

import com.xtremelabs.utilities.network.Request;
import com.xtremelabs.utilities.network.RequestListener;
import com.xtremelabs.utilities.network.requests.InputStreamRequest;

import java.io.InputStream;
import java.security.KeyStore;

public class InputStreamApiRequestHandler extends GenericApiRequestHandler<InputStream, InputStream> {

    private final String url;

    public InputStreamApiRequestHandler(String url) {
        this.url = url;
    }

    @Override
    protected Request<?> generateRequest(KeyStore keystore, RequestListener<InputStream> requestListener) {
        return new InputStreamRequest(url, "GET", null, keystore, requestListener);
    }

    @Override
    protected InputStream generateData(InputStream response) throws Exception {
        // The stream is returned as-is, without being read or copied.
        return response;
    }
}
