package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * A file holding an X.509 certificate (or a chain of them) in DER encoding.
 */
public class RawCertificateFile implements CertificateImporter, CertificateExporter, CertificateChainImporter {

    private static final String CERTIFICATE_TYPE = "X.509";

    private final File file;

    public RawCertificateFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized CertificateRecord getCertificate() throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new CertificateRecord(CertificateFactory.getInstance(CERTIFICATE_TYPE).generateCertificate(in));
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(in);
        }
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            Collection<? extends Certificate> chain = CertificateFactory.getInstance(CERTIFICATE_TYPE).generateCertificates(in);
            if (chain.isEmpty()) {
                throw new IOException(file.getPath());
            }
            return chain.toArray(new Certificate[chain.size()]);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(in);
        }
    }

    public synchronized void setCertificate(CertificateRecord record) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(record.getCertificate().getEncoded());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(out);
        }
    }
}
