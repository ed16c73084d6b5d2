/*
 * Adds the TLS material that TlsSessionHandler copies once in its constructor: private key,
 * certificate chain, shutdown and client-authentication flags, the SSL-required flag and the
 * allowed cipher suites.
 */
package com.elrorio.inet.ftp3;

import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface TlsOptions
    extends SessionSettings
{

    public abstract PrivateKey getPrivateKey();

    public abstract Certificate[] getCertificates();

    public abstract boolean isShutdownSsl();

    public abstract boolean isShutdownOnClose();

    public abstract boolean isNeedClientAuth();

    public abstract boolean isDataNeedClientAuth();

    public abstract boolean isSslRequired();

    public abstract String[] getCipherSuites();
}
