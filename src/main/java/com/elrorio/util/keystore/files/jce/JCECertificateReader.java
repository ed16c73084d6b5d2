package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * A reader of certificate data.
 */
public class JCECertificateReader implements DataReader<Certificate> {

    private final String type;
    private final String provider;

    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    
    /**
     * Creates a new JCE certificate reader with type and provider ID.
     * @param type the type
     * @param provider the provider ID
     */
    public JCECertificateReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    
    /**
     * Reads the certificate.
     * @param src the input stream
     * @return the certificate
     * @throws IOException if an I/O error occurred
     */
    @Override public Certificate read(InputStream src) throws IOException {
        try {
            CertificateFactory factory = StringTools.isValidString(provider) ?
                    CertificateFactory.getInstance(type, provider) :
                    CertificateFactory.getInstance(type);

            return factory.generateCertificate(src);

        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    
    @Override public String toString() {
        return strings[0] + type + '\'' + strings[1] + provider + '\'' + '}';
    }

    
    // single-character strings get an extra XOR on their first char
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x64;
        }
        return cs;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        for (int ci = 0; ci < chars.length; ci++) {
            int key;
            switch (ci % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[ci] = (char) (chars[ci] ^ key);
        }
        return new String(chars).intern();
    }
}
