/*
 * Stores a key pair as the raw PKCS#8 encoding of its private key alone and rebuilds the whole
 * pair on reading. getKeyPair reads the file into memory, restoreKeyPair decodes it with each of
 * two algorithm names in turn, and the matching branch derives the public key from the private
 * key: restoreRSAKey takes the public exponent from the CRT key spec, and restoreDSAKey computes
 * the public value from the domain parameters.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class PKCS8KeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String provider;
    protected File file;

    /**
     * Fixed strings made at class load: 0 and 1 are the algorithm names tried and compared against
     * the decoded key, 2 the message when neither yields a pair.
     */
    private static final String[] encodedStrings = {
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars("")),
            decryptString(toMaskedChars(""))
    };

    public PKCS8KeyPairFile(String providerId, File file) {
        setProvider(providerId);
        setFile(file);
    }

    public PKCS8KeyPairFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String providerId) {
        this.provider = providerId;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);

        this.file = file;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        // Sizes the buffer to the file length so the whole file is read at once.
        byte[] encodedKey = new byte[(int) file.length()];

        FileInputStream inputStream = new FileInputStream(file);

        try {
            IOTools.read(encodedKey, inputStream);

            KeyPair keyPair = restoreKeyPair(encodedKey);

            // Null means no algorithm produced a pair, reported as an IOException rather than a
            // null return.
            if (keyPair == null) {
                throw(new IOException(encodedStrings[2]));
            }

            return new KeyPairRecord(keyPair);
        }
        finally {
            IOTools.close(inputStream);
        }
    }

    public synchronized void setKeyPair(KeyPairRecord keyPairRecord) throws IOException {
        // Only the private key's encoding is written, replacing any previous contents; the
        // record's certificates and date are not stored, and getKeyPair stamps a new date on
        // reading.
        FileOutputStream outputStream = new FileOutputStream(file);

        try {
            outputStream.write(keyPairRecord.getPrivate().getEncoded());
        }
        finally {
            IOTools.close(outputStream);
        }
    }

    private KeyPair restoreKeyPair(byte[] encodedKey) throws IOException {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);

            // Tries the algorithm in entry 0 first and entry 1 only when that returns null.
            KeyPair keyPair = restoreKeyPair(keySpec, encodedStrings[0]);

            if (keyPair == null) {
                keyPair = restoreKeyPair(keySpec, encodedStrings[1]);
            }

            return keyPair;
        }
        catch (Exception exception) {
            throw(IOTools.ioException(exception));
        }
    }

    /**
     * Any failure, including a key spec the factory rejects, yields null so the caller can try the
     * next algorithm.
     */
    private KeyPair restoreKeyPair(KeySpec keySpec, String algorithm) {
        try {
            KeyFactory keyFactory = (StringTools.isValidString(provider) ? 
                KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm));

            PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

            // The algorithm reported by the decoded key picks the branch and the matching cast to
            // RSAPrivateKey or DSAPrivateKey; a key of any other algorithm gives null.
            if (privateKey.getAlgorithm().equals(encodedStrings[0])) {
                return new KeyPair(restoreRSAKey((RSAPrivateKey) privateKey, keyFactory), privateKey);
            }
            else if (privateKey.getAlgorithm().equals(encodedStrings[1])) {
                return new KeyPair(restoreDSAKey((DSAPrivateKey) privateKey, keyFactory), privateKey);
            }
            else {
                return null;
            }
        }
        catch (Exception exception) {
            return null;
        }
    }

    private PublicKey restoreRSAKey(RSAPrivateKey privateKey, KeyFactory keyFactory) throws Exception {
        // The RSAPrivateKey interface exposes no public exponent, so the factory's CRT spec is
        // fetched to get it; a factory that cannot produce that spec throws, which the caller
        // turns into null.
        RSAPrivateCrtKeySpec keySpec = keyFactory.getKeySpec(privateKey, RSAPrivateCrtKeySpec.class);

        return keyFactory.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), keySpec.getPublicExponent()));
    }

    private PublicKey restoreDSAKey(DSAPrivateKey privateKey, KeyFactory keyFactory) throws Exception {
        DSAParams params = privateKey.getParams();

        // Recomputes the public value y = g^x mod p from the private value; for example g=2, x=3,
        // p=11 gives 8.
        BigInteger y = (params.getG()).modPow(privateKey.getX(), params.getP());

        return keyFactory.generatePublic(new DSAPublicKeySpec(y, params.getP(), params.getQ(), params.getG()));
    }

    private static char[] toMaskedChars(String string) {
        char chars[] = string.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= (122 ^ 0);
        }

        return chars;
    }

    /**
     * Builds each fixed string by XORing chars with five values cycling by index modulo 5, then
     * interns it.
     */
    private static String decryptString(char[] chars) {
        for (int i=0, n=chars.length; i<n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (2 ^ 0);
                    break;
                case 1:
                    chars[i] ^= (99 ^ 0);
                    break;
                case 2:
                    chars[i] ^= (108 ^ 0);
                    break;
                case 3:
                    chars[i] ^= (85 ^ 0);
                    break;
                default:
                    chars[i] ^= (122 ^ 0);
                    break;
            }
        }

        return new String(chars).intern();
    }
}
