/*
 * Builds a TLS socket factory whose trust comes only from the certificates it is given, and wraps
 * the platform factory of that SSLContext. The constructor loads the certificates into the key
 * store, builds trust managers from that store and an SSLContext for the one protocol. Every
 * createSocket overload passes through to the wrapped factory, and withProtocol then limits the
 * socket to that protocol.
 */
package com.huawei.accessory.hearing.network;

import com.huawei.accessory.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSLSocketFactory that trusts only the given X.509 certificates (one per stream, put into the
 * given key store) and opens sockets with the given TLS protocol only.
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private static final String TAG = "TlsSocketFactory";

    private final SSLSocketFactory delegate;

    private final String[] protocols;

    public TlsSocketFactory(KeyStore keyStore, List<InputStream> certificates, String protocol)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        try {
            // Loading with nulls makes the store empty and ready for entries; setCertificateEntry
            // throws on a store that was never loaded.
            keyStore.load(null, null);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            int index = 0;
            for (InputStream certificate : certificates) {
                Certificate cert = certificateFactory.generateCertificate(certificate);
                // Aliases are cert_0, cert_1 and so on in list order, so each certificate gets its
                // own entry. Each stream is closed once its certificate is parsed.
                keyStore.setCertificateEntry("cert_" + index++, cert);
                certificate.close();
            }
        } catch (IOException | CertificateException e) {
            LogUtils.logError(TAG, "load certificates failed");
            // Read and parse errors become a KeyStoreException, so callers handle one of the
            // declared exception types.
            throw new KeyStoreException(e);
        }
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers take their trust anchors from this store alone, so a server chain
        // must lead to one of the given certificates.
        trustManagerFactory.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance(protocol);
        // With no key managers, no client certificate is offered. A null SecureRandom leaves the
        // choice to the platform default.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        delegate = sslContext.getSocketFactory();
        protocols = new String[] {protocol};
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This overload layers TLS over an already connected socket; autoClose decides whether
        // closing the TLS socket also closes s.
        return withProtocol(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withProtocol(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withProtocol(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return withProtocol(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return withProtocol(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket withProtocol(Socket socket) {
        // A socket that is not an SSLSocket is returned without any protocol limit.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
        }
        return socket;
    }
}
