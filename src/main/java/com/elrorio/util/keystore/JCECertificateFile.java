package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A certificate entry of a key store file.
 */
public class JCECertificateFile extends JCEFile implements CertificateImporter, CertificateExporter {

    public JCECertificateFile(String type, String provider, File file, String alias) {
        super(type, provider, file, alias);
    }

    public JCECertificateFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    public synchronized CertificateRecord getCertificate() throws IOException {
        KeyStore keyStore = load();
        try {
            Certificate certificate = keyStore.getCertificate(alias);
            if (certificate == null) {
                throw new IOException(alias);
            }
            Date date = keyStore.getCreationDate(alias);
            return date != null ? new CertificateRecord(certificate, date) : new CertificateRecord(certificate);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        KeyStore keyStore = create();
        try {
            keyStore.setCertificateEntry(alias, record.getCertificate());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        store(keyStore);
    }
}
