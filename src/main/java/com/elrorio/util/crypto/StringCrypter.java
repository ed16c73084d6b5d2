package com.elrorio.util.crypto;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings into Base64 text and back.
 */
public class StringCrypter {

    private static final String BLOWFISH = "Blowfish";

    private final String algorithm;
    private final byte[] key;

    public StringCrypter(String algorithm, byte[] key) {
        Assert.isValidString(algorithm);
        Assert.notNull(key);
        this.algorithm = algorithm;
        this.key = key;
    }

    /**
     * @param key the key bytes
     * @return a crypter using Blowfish with the key
     */
    public static StringCrypter createBlowfishCrypter(byte[] key) {
        return new StringCrypter(BLOWFISH, key);
    }

    /**
     * @return the Base64 text of the encrypted UTF-8 bytes of the string
     * @throws IllegalStateException if encryption fails (such as for an unusable key)
     */
    public String encrypt(String s) {
        return Base64Format.formatData(transform(Cipher.ENCRYPT_MODE, s.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the string that {@link #encrypt(String)} turned into the text
     * @throws IllegalStateException if decryption fails
     */
    public String decrypt(String s) {
        return new String(transform(Cipher.DECRYPT_MODE, Base64Format.parseData(s)), StandardCharsets.UTF_8);
    }

    private byte[] transform(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(mode, new SecretKeySpec(key, algorithm));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException(e);
        }
    }

}
