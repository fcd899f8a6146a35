/*
 * Opens TLS sockets for the older Apache HTTP client, trusting the system's certificate
 * authorities plus any self-signed certificate, and checking the host name on each socket it hands
 * back. One SSLContext is built per instance, and its socket factory serves both new sockets and
 * sockets layered over an existing connection. connectSocket binds, connects and applies the
 * timeouts from the HttpParams before running the host name check.
 */
package com.cydalor.viggle.util;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.ssl.SSLContexts;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * An https socket factory for the development servers, whose certificates are self-signed: it
 * accepts a self-signed certificate as well as the ones the system trusts. Host names are still
 * checked.
 */
@SuppressWarnings("deprecation")
public class EasySSLSocketFactory implements LayeredSocketFactory {

    /**
     * Built once when the instance is made; every socket this factory returns comes from this
     * context.
     */
    private final javax.net.ssl.SSLSocketFactory delegate = createContext().getSocketFactory();

    private static SSLContext createContext() {
        try {
            // A null KeyStore keeps the default trust material, and the strategy additionally
            // accepts a chain of exactly one certificate, that is, a self-signed one.
            return SSLContexts.custom().loadTrustMaterial((KeyStore) null, new TrustSelfSignedStrategy()).build();
        } catch (GeneralSecurityException e) {
            // Thrown from the field initializer, so the factory cannot be constructed at all.
            throw new IllegalStateException("Unable to set up SSL for the development server", e);
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException {
        // A socket passed in is cast to SSLSocket, so it must have come from createSocket of this
        // factory.
        SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
        // Binds only when a local address or port was asked for; a negative port becomes 0 so the
        // system picks one. Example: null address with port 8080 binds the wildcard address on
        // 8080.
        if (localAddress != null || localPort > 0) {
            sslSocket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
        }
        // A connection timeout of 0 in the params means no limit.
        sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // A host that does not match the server's certificate makes the verifier throw, so the
        // socket is not returned.
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        // Any SSLSocket counts as secure, whichever factory made it.
        return sock instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket, as for a tunnel through a proxy; autoClose
        // decides whether closing the TLS socket closes the underlying one too.
        SSLSocket sslSocket = (SSLSocket) delegate.createSocket(socket, host, port, autoClose);
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        return sslSocket;
    }
}
