/*
 * Signs byte arrays with a private key and checks signatures with the matching public key through
 * java.security.Signature, acting as the Signer that PersistentDataFile uses. The algorithm name
 * is fixed at construction, either given directly or chosen from the public key's algorithm. Each
 * call builds a fresh Signature object, so an instance keeps no per-call state.
 */
package com.elrorio;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class DigitalSigner implements Signer {

    private static final String defaultAlgorithm = decodeXor(toXorChars(""));

    private static final String alternateAlgorithm = decodeXor(toXorChars(""));

    private final String algorithm;

    private final PublicKey publicKey;

    private final PrivateKey privateKey;

    private static final String keyTypeMarker = decodeXor(toXorChars(""));

    public DigitalSigner(String algorithm, PublicKey publicKey, PrivateKey privateKey) {
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public DigitalSigner(PublicKey publicKey, PrivateKey privateKey) {
        // Uses alternateAlgorithm when the public key's algorithm name equals keyTypeMarker
        // ignoring case, otherwise defaultAlgorithm; a null publicKey fails here with a
        // NullPointerException.
        this(publicKey.getAlgorithm().equalsIgnoreCase(keyTypeMarker) ? alternateAlgorithm : defaultAlgorithm, publicKey, privateKey);
    }

    public DigitalSigner(KeyPair keyPair) {
        this(keyPair.getPublic(), keyPair.getPrivate());
    }

    public byte[] transform(byte[] bytes) {
        Assert.notNull(bytes);
        try {
            Signature sg = Signature.getInstance(algorithm);
            sg.initSign(privateKey);
            sg.update(bytes);
            return sg.sign();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm or an unusable key, is rethrown as
            // IllegalStateException carrying only the message, not the original exception.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public boolean verify(byte[] bytes, byte[] signature) {
        Assert.notNull(bytes);
        Assert.notNull(signature);
        try {
            Signature sg = Signature.getInstance(algorithm);
            sg.initVerify(publicKey);
            sg.update(bytes);
            return sg.verify(signature);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }


    // XOR DECODE HELPERS
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input has its character XORed once here before decodeXor applies its own
        // per-position mask.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 28);
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int encMask;
            switch(i % 5) {
                case 0: encMask = 69; break;
                case 1: encMask = 41; break;
                case 2: encMask = 4; break;
                case 3: encMask = 35; break;
                default: encMask = 28; break;
            }
            chars[i]= (char) (chars[i] ^ encMask);
        }
        return new String(chars).intern();
    }
}
