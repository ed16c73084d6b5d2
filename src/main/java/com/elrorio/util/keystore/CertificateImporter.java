/*
 * Declares a source returning one CertificateRecord, failing with IOException.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

@SuppressWarnings("JavaDoc")
public interface CertificateImporter {

    CertificateRecord getCertificate() throws IOException;
}
