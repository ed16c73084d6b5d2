package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * A reader of certificate chain data.
 */
public class JCECertificateChainReader implements DataReader<Certificate[]> {

    private final String type;
    private final String provider;

    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    
    /**
     * Creates a new JCE certificate chain reader with type and provider ID.
     * @param type the type
     * @param provider the provider ID
     */
    public JCECertificateChainReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    
    /**
     * Reads the certificate chain.
     * @param src the input stream
     * @return the certificate chain
     * @throws IOException if an I/O error occurred
     */
    @Override public Certificate[] read(InputStream src) throws IOException {
        try {
            CertificateFactory factory = StringTools.isValidString(provider) ?
                    CertificateFactory.getInstance(type, provider) :
                    CertificateFactory.getInstance(type);

            Collection<? extends Certificate> certCol = factory.generateCertificates(src);
            return certCol.toArray(new Certificate[certCol.size()]);

        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    
    @Override
    public String toString() {
        return strings[0] + type + '\'' + strings[1] + provider + '\'' + '}';
    }

    
    // single-character strings get an extra XOR on their first char
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 6;
        }
        return cs;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        for (int ci = 0; ci < chars.length; ci++) {
            int key;
            switch (ci % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[ci] = (char) (chars[ci] ^ key);
        }
        return new String(chars).intern();
    }
}
