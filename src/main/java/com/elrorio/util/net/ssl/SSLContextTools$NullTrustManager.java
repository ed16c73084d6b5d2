/*
 * Accepts every client and server certificate chain without checks and reports no accepted
 * issuers; SSLContextTools installs it when trustAll is true.
 */
package com.elrorio.util.net.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class SSLContextTools$NullTrustManager implements X509TrustManager {
    private SSLContextTools$NullTrustManager() {
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
    }

    public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
    }

    /**
     * Lets SSLContextTools create an instance despite the private no-arg constructor;
     * SSLContextTools passes null.
     */
    SSLContextTools$NullTrustManager(SSLContextTools$1 unused) {
        this();
    }
}
