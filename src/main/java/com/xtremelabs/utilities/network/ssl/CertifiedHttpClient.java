/*
 * Supplies an Apache HTTP client whose https trust comes from a caller's key store. The
 * DefaultHttpClient base asks createClientConnectionManager for its connection manager, and the
 * override uses the key store stored by the constructor to decide which socket factory backs each
 * scheme.
 */
package com.xtremelabs.utilities.network.ssl;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

import java.security.KeyStore;

/**
 * An HTTP client whose https connections trust the certificates of the given key store; with no
 * key store it trusts the system's certificates.
 */
@SuppressWarnings("deprecation")
public class CertifiedHttpClient extends DefaultHttpClient {

    private final KeyStore trusted;

    public CertifiedHttpClient(HttpParams params, KeyStore trusted) {
        super(params);
        this.trusted = trusted;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        if (trusted == null) {
            return super.createClientConnectionManager();
        }
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        try {
            // A failure to build the socket factory from the key store is rethrown unchecked, so
            // the client fails instead of using other trust.
            registry.register(new Scheme("https", new SSLSocketFactory(trusted), 443));
        } catch (Exception e) {
            throw new IllegalStateException("Unable to use the trusted key store", e);
        }
        // One connection at a time, built with the client's own parameters.
        return new SingleClientConnManager(getParams(), registry);
    }
}
