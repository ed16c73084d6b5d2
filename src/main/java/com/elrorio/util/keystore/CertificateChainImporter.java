/*
 * Declares a source that yields a certificate chain array and may fail with IOException.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

@SuppressWarnings("JavaDoc")
public interface CertificateChainImporter {

    Certificate[] getCertificateChain() throws IOException;
}
