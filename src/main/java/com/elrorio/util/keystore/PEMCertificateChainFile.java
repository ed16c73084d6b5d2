/*
 * Reads and writes a certificate chain as a text file. Reading hands the whole file to a
 * CertificateFactory for the configured type and optional provider and collects every certificate
 * it parses; writing emits each certificate's encoded bytes in Base64 between a fixed opening and
 * closing line. Accessors and both I/O methods synchronize on the instance, so the type, provider
 * and file cannot change during a read or write.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

public class PEMCertificateChainFile implements CertificateChainImporter, CertificateChainExporter {

    private String type;
    private String provider;
    private File file;

    /**
     * Built once at class load: entry 0 is the default factory type, entry 2 the line written
     * before each certificate and entry 1 the line written after it.
     */
    private static final String[] encodedStrings = {
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars(""))
    };

    public PEMCertificateChainFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public PEMCertificateChainFile(String type, File file) {
        this(type, null, file);
    }

    public PEMCertificateChainFile(File file) {
        this(encodedStrings[0], file);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        Assert.isValidString(type);

        this.type = type;
    }

    public synchronized String getProvider() {
        return provider;
    }

    /**
     * Null is accepted; it makes getCertificateChain use the default provider lookup.
     */
    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);

        this.file = file;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));

        try {
            // The named provider is used only when StringTools.isValidString accepts it; otherwise
            // any installed provider for the type is chosen.
            CertificateFactory certificateFactory = (StringTools.isValidString(provider) ?
                CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type));

            Collection certificates = certificateFactory.generateCertificates(inputStream);

            // Copies the parsed certificates into an array in the order the factory returned them.
            return (Certificate[]) certificates.toArray(new Certificate[certificates.size()]);
        }
        catch (Exception exception) {
            // Unknown types or providers and malformed data all surface as an IOException built by
            // IOTools.ioException.
            throw IOTools.ioException(exception);
        }
        finally {
            IOTools.close(inputStream);
        }
    }

    public synchronized void setCertificateChain(Certificate[] chain) throws IOException {
        // FileWriter truncates the file, so the new chain replaces previous contents; an empty
        // array leaves the file empty.
        BufferedWriter outputStream = new BufferedWriter(new FileWriter(file));

        try {
            for (int i=0; i<chain.length; i++) {
                try {
                    outputStream.write(encodedStrings[2]);
                    outputStream.newLine();
                    outputStream.write(Base64Format.formatData(chain[i].getEncoded()));
                    outputStream.newLine();
                    outputStream.write(encodedStrings[1]);
                    outputStream.newLine();

                    if (KeyPairRecord.loopGuard != 0) {
                        break;
                    }
                }
                catch (CertificateException exception) {
                    // getEncoded may throw a CertificateException; it is rethrown as an
                    // IOException, after which the finally block closes the writer.
                    throw IOTools.ioException(exception);
                }
            }
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    private static char[] toMaskedChars(String string) {
        char chars[] = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (112 ^ 0);
        }

        return chars;
    }

    /**
     * Produces each fixed string by XORing every char with one of five values picked by its index
     * modulo 5, then interns the result.
     */
    private static String decryptString(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (97 ^ 0);
                    break;
                case 1:
                    chars[i] ^= (117 ^ 0);
                    break;
                case 2:
                    chars[i] ^= (69 ^ 0);
                    break;
                case 3:
                    chars[i] ^= (58 ^ 0);
                    break;
                default:
                    chars[i] ^= (112 ^ 0);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
