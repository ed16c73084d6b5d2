/*
 * Trusts client certificate chains without any check and reports no accepted issuers, while server
 * chains are judged by the platform's default X509 trust manager. Each checkServerTrusted call
 * builds a fresh TrustManagerFactory with the default algorithm and hands the chain to its first
 * trust manager, so server validation is the JDK's standard one.
 */
package com.elrorio.util.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NullTrustSocketFactory$NullTrustManager implements X509TrustManager {
    final NullTrustSocketFactory factory;

    public NullTrustSocketFactory$NullTrustManager(NullTrustSocketFactory factory) {
        this.factory = factory;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
    }

    public void checkServerTrusted(final X509Certificate[] certs, final String authType) throws CertificateException {
        TrustManagerFactory trustFactory;
        try {
            trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust material.
            trustFactory.init((KeyStore) null);
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        ((X509TrustManager) trustFactory.getTrustManagers()[0]).checkServerTrusted(certs, authType);
    }
}
