/*
 * Implements X509TrustManager by delegating every check to the first X509TrustManager from the
 * platform's default TrustManagerFactory. The constructor resolves that manager once, and all
 * methods share it. The void check methods turn CertificateException into
 * IllegalArgumentException. isClientTrusted and isServerTrusted report the same outcome as a
 * boolean.
 */
package com.elrorio.inet.ssl2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager
    implements X509TrustManager
{

    private final X509TrustManager platformManager;

    TrustAllManager()
    {
        platformManager = platformTrustManager();
    }

    private static X509TrustManager platformTrustManager()
    {
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load its default trust store.
            factory.init((KeyStore)null);
            TrustManager managers[] = factory.getTrustManagers();
            // Returns the first X509 manager found; the loop falls through only when none is
            // offered, which ends in the IllegalStateException below.
            for(int index = 0; index < managers.length; index++)
            {
                if(managers[index] instanceof X509TrustManager)
                    return (X509TrustManager)managers[index];
            }
        }
        catch(GeneralSecurityException exception)
        {
            // Wrapping as an unchecked exception keeps the constructor free of checked exceptions.
            throw new IllegalStateException(exception);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    public X509Certificate[] getAcceptedIssuers()
    {
        return platformManager.getAcceptedIssuers();
    }

    public boolean isClientTrusted(X509Certificate certificates[])
    {
        // Null or empty chains return false before certificates[0] is read.
        if(certificates == null || certificates.length == 0)
            return false;
        try
        {
            // The auth type is the leaf certificate's key algorithm, so a chain whose first
            // certificate holds an RSA key passes "RSA".
            platformManager.checkClientTrusted(certificates, certificates[0].getPublicKey().getAlgorithm());
            return true;
        }
        catch(CertificateException exception)
        {
            return false;
        }
        catch(RuntimeException exception)
        {
            // RuntimeException is caught too, so argument errors from the delegate also give false
            // rather than propagating.
            return false;
        }
    }

    public boolean isServerTrusted(X509Certificate certificates[])
    {
        if(certificates == null || certificates.length == 0)
            return false;
        try
        {
            // Same steps as isClientTrusted, applied through the server-side check.
            platformManager.checkServerTrusted(certificates, certificates[0].getPublicKey().getAlgorithm());
            return true;
        }
        catch(CertificateException exception)
        {
            return false;
        }
        catch(RuntimeException exception)
        {
            return false;
        }
    }

    public void checkClientTrusted(X509Certificate certificates[], String s)
    {
        try
        {
            platformManager.checkClientTrusted(certificates, s);
        }
        catch(CertificateException exception)
        {
            // The unchecked exception keeps the original as its cause, so callers can still
            // inspect the certificate failure.
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }
    }

    public void checkServerTrusted(X509Certificate certificates[], String s)
    {
        try
        {
            platformManager.checkServerTrusted(certificates, s);
        }
        catch(CertificateException exception)
        {
            throw new IllegalArgumentException(exception.getMessage(), exception);
        }
    }
}
