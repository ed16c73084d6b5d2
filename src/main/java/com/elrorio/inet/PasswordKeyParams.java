package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

/**
 * The passphrase and IV of an enciphered PEM key: the key is derived from the passphrase salted
 * with the first eight bytes of the IV, each MD5 block over the previous block, the passphrase and the salt.
 */
public class PasswordKeyParams implements KeyProvider {
    private static final String ALGORITHM = "MD5";
    private static final int HASH_LENGTH = 16;
    private static final int SALT_LENGTH = 8;
    private final byte[] secret;
    private final byte[] iv;

    public PasswordKeyParams(String passphrase, byte[] iv) {
        Assert.notNull(passphrase);
        Assert.notNull(iv);
        try {
            secret = passphrase.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
        this.iv = (byte[]) iv.clone();
    }

    public Key createKey(String algorithm, int keySize) {
        try {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM);
            byte[] buffer = new byte[keySize + HASH_LENGTH];
            int length = 0;
            while (length < keySize) {
                if (length > 0) {
                    digest.update(buffer, length - HASH_LENGTH, HASH_LENGTH);
                }
                digest.update(secret);
                digest.update(iv, 0, Math.min(SALT_LENGTH, iv.length));
                System.arraycopy(digest.digest(), 0, buffer, length, HASH_LENGTH);
                length += HASH_LENGTH;
            }
            return new SecretKeySpec(buffer, 0, keySize, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getRandomBytes(int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(iv, 0, bytes, 0, Math.min(length, iv.length));
        return bytes;
    }
}
