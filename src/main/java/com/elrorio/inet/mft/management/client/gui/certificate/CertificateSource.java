package com.elrorio.inet.mft.management.client.gui.certificate;

import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * Makes the certificate of a key pair.
 */
public interface CertificateSource {
   Certificate createCertificate(KeyPair keyPair) throws Exception;
}
