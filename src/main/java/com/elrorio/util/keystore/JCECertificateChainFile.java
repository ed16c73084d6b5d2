package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

/**
 * The certificate chain of a key store file entry.
 */
public class JCECertificateChainFile extends JCEFile implements CertificateChainImporter {

    public JCECertificateChainFile(String type, String provider, File file, String alias) {
        super(type, provider, file, alias);
    }

    public JCECertificateChainFile(String type, File file, String alias) {
        this(type, null, file, alias);
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        KeyStore keyStore = load();
        try {
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain == null) {
                Certificate certificate = keyStore.getCertificate(alias);
                if (certificate == null) {
                    throw new IOException(alias);
                }
                chain = new Certificate[]{certificate};
            }
            return chain;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }
}
