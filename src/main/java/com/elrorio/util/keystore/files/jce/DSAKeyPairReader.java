package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A JCE DSA key pair reader.
 * For reading a DSA PKCS8 formatted key pair file.
 * 
 * The public key is calculated from the private key by extracting the
 * g and p parameters and computing y = g^x mod p.
 */
public class DSAKeyPairReader implements DataReader<KeyPair> {

    private final String provider;

    private static final String[] strings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    
    /**
     * Creates a new DSA key pair reader with the specified key factory provider.
     * This provider ID is used in the call to KeyFactory.getInstance.
     * @param provider the key factory provider
     */
    public DSAKeyPairReader(String provider) {
        this.provider = provider;
    }

    
    /**
     * Reads the key pair from an input stream.
     * @param src the input stream
     * @return the key pair
     * @throws IOException if an I/O error occurred
     */
    @Override public KeyPair read(InputStream src) throws IOException {
        int counter = JCEKeyStoreReader.counter;
        byte[] encodedKey = IOTools.read(new byte[src.available()], src);
        KeyPair pair;
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encodedKey);
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(strings[1], provider) : KeyFactory.getInstance(strings[1]);

            //private key
            DSAPrivateKey privateKey = (DSAPrivateKey) Cast.cast(factory.generatePrivate(spec));

            DSAParams params = privateKey.getParams();
            BigInteger y = params.getG().modPow(privateKey.getX(), params.getP());

            //public key
            DSAPublicKeySpec publicKeySpec = new DSAPublicKeySpec(y, params.getP(), params.getQ(), params.getG());
            PublicKey publicKey = factory.generatePublic(publicKeySpec);

            pair = new KeyPair(publicKey, privateKey);

        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
        if (AbstractEvent.flag != 0) {
            counter++;
            JCEKeyStoreReader.counter = counter;
        }
        return pair;
    }


    @Override
    public String toString() {
        return strings[0] + provider + '\'' + '}';
    }

    
    // single-character strings get an extra XOR on their first char
    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x38;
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
                    key = 23;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[ci] = (char) (chars[ci] ^ key);
        }
        return new String(chars).intern();
    }
}
