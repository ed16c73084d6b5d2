package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.files.KeyStoreReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * A reader of JCE KeyStore data.
 */
public class JCEKeyStoreReader implements KeyStoreReader {

    public static int counter;

    private final String type;
    private final String provider;

    //objects 
    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };


    /**
     * Creates a new JCE KeyStore reader with type and provider ID.
     * @param type the type
     * @param provider the provider ID
     */
    public JCEKeyStoreReader(String type, String provider) {
        Assert.notNull(type);
        this.type = type;
        this.provider = provider;
    }


    /**
     * Reads the key store.
     * @param src the input stream
     * @param password the key store's password
     * @return the key store
     * @throws IOException if an I/O error occurred
     */
    @Override public KeyStore read(InputStream src, String password) throws IOException {
        try {
            KeyStore keyStore = KeyStoreTools.create(type, provider);
            keyStore.load(src, password.toCharArray());
            return keyStore;

        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }


    @Override
    public String toString() {
        return strings[1] + type + '\'' + strings[0] + provider + '\'' + '}';
    }


    //utils 
    // single-character strings get an extra XOR on their first char
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x26;
        }
        return cs;
    }

    // XORs each char with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        for (int ci = 0; ci < chars.length; ci++) {
            int key;
            switch (ci % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[ci] = (char) (chars[ci] ^ key);
        }

        return new String(chars).intern();
    }

}
