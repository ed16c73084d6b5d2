package com.elrorio.inet.ssl;

import com.elrorio.util.net.ssl.NullTrustSocketFactory$NullTrustManager;
import org.junit.Test;

import javax.net.ssl.X509TrustManager;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import static org.junit.Assert.fail;

/**
 * The client-side trust managers refuse a server certificate that no trusted authority issued.
 */
public class UntrustedServerCertificateTest {

    private static void assertRefused(X509TrustManager manager) throws Exception {
        X509Certificate[] chain = {new SelfSignedCertificate().certificate};
        try {
            manager.checkServerTrusted(chain, "RSA");
            fail("an untrusted self-signed server certificate was accepted");
        } catch (CertificateException expected) {
        }
    }

    @Test
    public void trustAllManagerRefusesUntrustedServer() throws Exception {
        assertRefused(new TrustAllManager());
    }

    @Test
    public void nullTrustSocketFactoryManagerRefusesUntrustedServer() throws Exception {
        assertRefused(new NullTrustSocketFactory$NullTrustManager(null));
    }
}
