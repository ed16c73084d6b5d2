/*
 * Declares a sink that accepts one CertificateRecord and may fail with IOException.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

@SuppressWarnings("JavaDoc")
public interface CertificateExporter {

    void setCertificate(CertificateRecord record) throws IOException;
}
