/*
 * Reads and writes a single certificate as a text file: reading parses one certificate with a
 * CertificateFactory of the configured type and optional provider and wraps it in a
 * CertificateRecord, and writing stores its encoded bytes in Base64 between a fixed opening and
 * closing line. All accessors and both I/O methods synchronize on the instance.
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
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class PEMCertificateFile implements CertificateImporter, CertificateExporter {

    private String type;
    private String provider;
    private File file;

    /**
     * Fixed strings made at class load: entry 0 is the default factory type, entry 2 opens the
     * written block and entry 1 closes it.
     */
    private static final String[] encodedStrings = {
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars(""))
    };

    public PEMCertificateFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public PEMCertificateFile(String type, File file) {
        this(type, null, file);
    }

    /**
     * Uses the first fixed string as the factory type and no provider.
     */
    public PEMCertificateFile(File file) {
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

    public synchronized CertificateRecord getCertificate() throws IOException {
        BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));

        try {
            // Falls back to the default provider lookup when the provider is null or fails
            // StringTools.isValidString.
            CertificateFactory certificateFactory = (StringTools.isValidString(provider) ?
                CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type));

            // generateCertificate parses one certificate from the stream; any data after it is not
            // read.
            return new CertificateRecord(certificateFactory.generateCertificate(inputStream));
        }
        catch (Exception exception) {
            // Every failure, from factory lookup to parsing, reaches the caller as an IOException.
            throw IOTools.ioException(exception);
        }
        finally {
            IOTools.close(inputStream);
        }
    }

    public synchronized void setCertificate(CertificateRecord certificateRecord) throws IOException {
        // Opening a FileWriter truncates the file, so only the new certificate remains.
        BufferedWriter outputStream = new BufferedWriter(new FileWriter(file));

        try {
            outputStream.write(encodedStrings[2]);
            outputStream.newLine();
            // The record's certificate is encoded to its binary form, then turned into Base64 text
            // by Base64Format.formatData.
            outputStream.write(Base64Format.formatData(certificateRecord.getCertificate().getEncoded()));
            outputStream.newLine();
            outputStream.write(encodedStrings[1]);
            outputStream.newLine();
        }
        catch (CertificateException exception) {
            // getEncoded may throw a CertificateException, which is rethrown as an IOException.
            throw IOTools.ioException(exception);
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    private static char[] toMaskedChars(String string) {
        char chars[] = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (121 ^ 0);
        }

        return chars;
    }

    /**
     * Builds each fixed string by XORing chars with five values cycling by index modulo 5 and
     * interning the result.
     */
    private static String decryptString(char[] chars) {
        for (int i=0, n=chars.length ; i<n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (108 ^ 0);
                    break;
                case 1:
                    chars[i] ^= (40 ^ 0);
                    break;
                case 2:
                    chars[i] ^= (117 ^ 0);
                    break;
                case 3:
                    chars[i] ^= (57 ^ 0);
                    break;
                default:
                    chars[i] ^= (121 ^ 0);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
