/*
 * Builds, on first use and once per JVM, a TLS context from the platform's default trust managers,
 * so that every caller shares one trust setup.
 */
package com.torlelin.cloudagent.api;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The one trust set-up of the secured connections: the platform's trust managers, so the standard
 * javax.net.ssl.trustStore setting names what is trusted, and a TLS context made from them.
 */
public class GlobalTrustConf {
    private static GlobalTrustConf instance;

    private final TrustManager[] trustManagers;
    private final SSLContext sslContext;

    private GlobalTrustConf() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory load the default trust store.
        factory.init((KeyStore) null);
        trustManagers = factory.getTrustManagers();
        sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered; the null random source
        // lets the context pick its default.
        sslContext.init(null, trustManagers, null);
    }

    public static synchronized GlobalTrustConf instance() {
        if (instance == null) {
            try {
                instance = new GlobalTrustConf();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Could not set up the trust managers", e);
            }
        }
        return instance;
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslContext.getSocketFactory();
    }
}
