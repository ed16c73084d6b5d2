package com.elrorio.util.crypto;

import com.elrorio.util.Assert;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Creates ciphers and keys.
 */
public final class CipherTools {

    private static final String DIGEST = "SHA-256";

    private CipherTools() {
    }

    /**
     * Derives key bytes from a password: the leading bytes of the SHA-256 digest of its UTF-8 encoding.
     *
     * @param password the password
     * @param length   the key length in bytes, at most 32
     * @return the key
     * @throws CreationException if the digest is not available
     */
    public static byte[] password2Key(char[] password, int length) throws CreationException {
        Assert.inRangeInclusive(length, 0L, 32L, null);
        try {
            ByteBuffer encoded = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
            MessageDigest digest = MessageDigest.getInstance(DIGEST);
            digest.update(encoded);
            byte[] key = new byte[length];
            System.arraycopy(digest.digest(), 0, key, 0, length);
            return key;
        } catch (GeneralSecurityException e) {
            throw new CreationException(e);
        }
    }

    /**
     * Creates a cipher initialized for encryption.
     *
     * @param algorithm the transformation, such as "algorithm/mode/padding"
     * @param key       the key bytes
     * @param iv        the initialization vector
     * @param provider  the provider name, or <code>null</code> for the default
     * @throws CreationException if the cipher cannot be created
     */
    public static Cipher createEncipher(String algorithm, byte[] key, byte[] iv, String provider)
            throws CreationException {
        return create(Cipher.ENCRYPT_MODE, algorithm, key, iv, provider);
    }

    /**
     * Creates a cipher initialized for decryption.
     *
     * @see #createEncipher(String, byte[], byte[], String)
     */
    public static Cipher createDecipher(String algorithm, byte[] key, byte[] iv, String provider)
            throws CreationException {
        return create(Cipher.DECRYPT_MODE, algorithm, key, iv, provider);
    }

    private static Cipher create(int mode, String algorithm, byte[] key, byte[] iv, String provider)
            throws CreationException {
        try {
            Cipher cipher = provider != null ? Cipher.getInstance(algorithm, provider) : Cipher.getInstance(algorithm);
            int slash = algorithm.indexOf('/');
            String keyAlgorithm = slash < 0 ? algorithm : algorithm.substring(0, slash);
            cipher.init(mode, new SecretKeySpec(key, keyAlgorithm), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CreationException(e);
        } catch (IllegalArgumentException e) {
            throw new CreationException(e);
        }
    }

    /**
     * Thrown when a cipher or key cannot be created.
     */
    public static class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }

    }

}
