/*
 * Declares a sink that takes a whole certificate chain and may fail with IOException.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

@SuppressWarnings("JavaDoc")
public interface CertificateChainExporter {

    void setCertificateChain(Certificate[] chain) throws IOException;
}
