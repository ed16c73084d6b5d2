/*
 * Imports a certificate chain from a file by having a CertificateFactory of the configured type
 * and optional provider parse it as a certificate path, returning the path's certificates as an
 * array. Accessors and the read synchronize on the instance.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

public class PKCS7CertifcateChainFile implements CertificateChainImporter {

    private String provider;
    private String type;
    private File file;

    /**
     * Default factory type, built once at class load.
     */
    private static final String encodedStrings = decryptString(toMaskedChars(""));

    public PKCS7CertifcateChainFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    public PKCS7CertifcateChainFile(String type, File file) {
        this(type, null, file);
    }

    /**
     * Uses that default type and no provider.
     */
    public PKCS7CertifcateChainFile(File file) {
        this(encodedStrings, file);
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

    public synchronized Certificate[] getCertificateChain() throws IOException {
        // A missing file throws FileNotFoundException here, before the try, so there is nothing to
        // close.
        FileInputStream inputStream = new FileInputStream(file);

        try {
            // The named provider is used only when StringTools.isValidString accepts it, otherwise
            // the default lookup for the type.
            CertificateFactory certificateFactory = (StringTools.isValidString(provider) ?
                CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type));

            // generateCertPath reads the stream in the factory's default path encoding, and
            // getCertificates returns the certificates in path order.
            List certificates = certificateFactory.generateCertPath(inputStream).getCertificates();
                
            // The list is copied into an array of exactly its size.
            return (Certificate[]) certificates.toArray(new Certificate[certificates.size()]);
        }
        catch (Exception exception) {
            // Parsing and lookup failures all reach the caller as an IOException via
            // IOTools.ioException.
            throw IOTools.ioException(exception);
        }
        finally {
            IOTools.close(inputStream);
        }
        
    }

    private static char[] toMaskedChars(String string) {
        char chars[] = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (109 ^ 0);
        }

        return chars;
    }

    /**
     * Builds the default type string by XORing each char with one of five values chosen by index
     * modulo 5, then interns it.
     */
    private static String decryptString(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (50 ^ 0);
                    break;
                case 1:
                    chars[i] ^= (113 ^ 0);
                    break;
                case 2:
                    chars[i] ^= (88 ^ 0);
                    break;
                case 3:
                    chars[i] ^= (31 ^ 0);
                    break;
                default:
                    chars[i] ^= (109 ^ 0);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
