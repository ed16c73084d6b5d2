/*
 * Turns the bytes of a stream into a PublicKey by treating them as an X.509 SubjectPublicKeyInfo
 * encoding and passing them to a KeyFactory for the configured algorithm. The algorithm name is
 * required, but the provider is optional and is used only when it passes
 * StringTools.isValidString. Any failure while reading or parsing leaves read as an IOException
 * built by IOTools.ioException. The static strings table is filled once at class load by running
 * each entry through scrambleChars and then decode, and only toString reads it.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class JCEPublicKeyReader
        implements DataReader<PublicKey> {

    /**
     * Algorithm name given to KeyFactory.getInstance; the constructor rejects null through
     * Assert.notNull.
     */
    private final String type;
    private final String provider;

    public JCEPublicKeyReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }

    public PublicKey read(InputStream input) throws IOException {
        try {
            // The buffer is sized from input.available() at entry, so the key is built from as
            // many bytes as the stream reports as available at that moment.
            byte[] data = IOTools.read(new byte[input.available()], input);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(data);
            KeyFactory factory = StringTools.isValidString(provider) ?
                    KeyFactory.getInstance(type, provider) : KeyFactory.getInstance(type);
            return factory.generatePublic(keySpec);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        // Places the type and provider each before a closing single quote, between the two static
        // prefixes, and ends with a closing brace.
        return strings[1] + type + '\'' + strings[0] + provider + '\'' + '}';
    }

    private static final String[] strings = {
            decode(scrambleChars("")),
            decode(scrambleChars("")),
    };

    private static char[] scrambleChars(String input) {
        char[] data = input.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0x50;
        }
        return data;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so indexes 0, 5 and 10
     * share one key, then interns the resulting string.
     */
    private static String decode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            switch (i % 5) {
                case 3:
                    data[i] ^= 0x18;
                    break;
                case 2:
                    data[i] ^= 0x29;
                    break;
                case 1:
                    data[i] ^= 0x49;
                    break;
                case 0:
                    data[i] ^= 0x42;
                    break;
                default:
                    data[i] ^= 0x50;
                    break;
            }
        }
        return new String(data).intern();
    }
}
