/*
 * Rebuilds a full KeyPair from a PKCS#8 private key stream. The private key is generated first,
 * its CRT spec is requested from the same KeyFactory, and the public key is rebuilt from the
 * private modulus and the CRT public exponent. The algorithm name comes from strings[1], and the
 * provider is used only when it passes StringTools.isValidString. The bytes are read outside the
 * try block, so stream errors propagate as thrown, while parsing and key errors are wrapped by
 * IOTools.ioException.
 */
package com.elrorio.util.keystore.files.jce;

import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAKeyPairReader
        implements DataReader<KeyPair> {

    /**
     * Provider name, not checked by the constructor; read uses the default lookup whenever it
     * fails StringTools.isValidString.
     */
    private final String provider;

    public RSAKeyPairReader(String provider) {
        this.provider = provider;
    }

    public KeyPair read(InputStream input) throws IOException {
        byte[] data = IOTools.read(new byte[input.available()], input);
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(data);
            KeyFactory factory = StringTools.isValidString(provider) ?
                    KeyFactory.getInstance(strings[1], provider) : KeyFactory.getInstance(strings[1]);
            RSAPrivateKey privateKey = Cast.cast(factory.generatePrivate(spec));
            // This needs a key that can yield an RSAPrivateCrtKeySpec; a private key without CRT
            // values makes getKeySpec throw, and read reports that as an IOException.
            RSAPrivateCrtKeySpec crtKeySpec = factory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);
            // The public exponent has to come from the CRT spec, because the RSAPrivateKey
            // interface exposes only the modulus and the private exponent.
            PublicKey publicKey = factory.generatePublic(
                    new RSAPublicKeySpec(privateKey.getModulus(), crtKeySpec.getPublicExponent()));

            return new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return strings[0] + provider + '\'' + '}';
    }

    private static final String[] strings = {
            decode(scrambleChars("")),
            decode(scrambleChars("")),
    };

    private static char[] scrambleChars(String input) {
        char[] data = input.toCharArray();
        if (data.length == 1) {
            data[0] ^= 0xc;
        }
        return data;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, then interns the result so that
     * equal table entries share one instance.
     */
    private static String decode(char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            switch (i % 5) {
                case 3:
                    data[i] ^= 0x40;
                    break;
                case 2:
                    data[i] ^= 0x9;
                    break;
                case 1:
                    data[i] ^= 0x2a;
                    break;
                case 0:
                    data[i] ^= 0x15;
                    break;
                default:
                    data[i] ^= 0xc;
                    break;
            }
        }
        return new String(data).intern();
    }
}
