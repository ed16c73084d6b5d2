/*
 * Immutable holder of a labelled value with its algorithm name, a scheme, an IV and a payload.
 * NONE is the scheme of a plain value, and isEncrypted compares the scheme against it ignoring
 * case. encrypt and decrypt leave the instance unchanged: they run the payload through a cipher
 * that the CipherRegistry builds for a scheme and key provider, and return a new value with the
 * label, algorithm and IV carried over. Both arrays are cloned on the way in and on the way out,
 * so callers cannot alter the stored bytes.
 */
package com.elrorio.inet;

import com.elrorio.inet.CipherFactory.CipherRegistry;
import com.elrorio.util.Assert;

public class EncryptedValue {

    /**
     * Scheme given to decrypted values, built by the same decoder as the strings table.
     */
    public static final String NONE = decodeString(prepareChars(""));

    private final String label;
    private final String algorithm;
    private final String scheme;
    private final byte[] iv;
    private final byte[] payload;

    /**
     * Used only by toString: index 1 follows the label, then index 0 when encrypted or index 2
     * when not.
     */
    private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};

    public EncryptedValue(final String label, final String algorithm, final String scheme, final byte[] iv, final byte[] payload) {
        Assert.isValidString(label);
        Assert.notNull(algorithm);
        Assert.isValidString(scheme);
        Assert.notNull(iv);
        Assert.notNull(payload);
        this.label = label;
        this.algorithm = algorithm;
        this.scheme = scheme;
        // Defensive copies; getIv and getPayload clone again, so the stored arrays are never
        // shared with callers.
        this.iv = (byte[]) iv.clone();
        this.payload = (byte[]) payload.clone();
    }

    public String getLabel() {
        return this.label;
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public boolean isEncrypted() {
        return !scheme.equalsIgnoreCase(NONE);
    }

    public String getScheme() {
        return this.scheme;
    }

    public byte[] getIv() {
        return (byte[]) iv.clone();
    }

    public byte[] getPayload() {
        return (byte[]) payload.clone();
    }

    public EncryptedValue decrypt(final CipherRegistry cipherRegistry, final KeyProvider keyProvider) throws CryptoException {
        Assert.notNull(cipherRegistry);
        Assert.notNull(keyProvider);
        // A plain value is returned as is, without contacting the registry.
        if (!isEncrypted()) {
            return this;
        }
        try {
            // The cipher is selected by the stored scheme and the key provider; the IV is copied
            // to the result unchanged.
            byte[] decryptedPayload = cipherRegistry.createDecryptCipher(scheme, keyProvider).doFinal(payload);
            // The result's scheme is NONE, so calling decrypt on it again returns it unchanged.
            return new EncryptedValue(label, algorithm, NONE, iv, decryptedPayload);
        } catch (Exception e) {
            // Any failure from the registry or from doFinal is rethrown as CryptoException
            // carrying only the message; the original exception is not chained.
            throw new CryptoException(e.getMessage());
        }
    }

    public EncryptedValue encrypt(final String scheme, final CipherRegistry cipherRegistry, final KeyProvider keyProvider) throws CryptoException {
        Assert.isValidString(scheme);
        Assert.notNull(cipherRegistry);
        Assert.notNull(keyProvider);
        try {
            // There is no isEncrypted check here, so an already encrypted payload is encrypted
            // again under the new scheme.
            final byte[] encryptedPayload = cipherRegistry.createEncryptCipher(scheme, keyProvider).doFinal(payload);
            return new EncryptedValue(label, algorithm, scheme, iv, encryptedPayload);
        } catch (Exception e) {
            throw new CryptoException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return label + strings[1] + (isEncrypted() ? strings[0] : strings[2]);
    }

    private static char[] prepareChars(final String data) {
        char[] dataChars = data.toCharArray();
        if (dataChars.length == 1) {
            dataChars[0] = ((char) (dataChars[0] ^ 127));
        }
        return dataChars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 and returns the
     * interned string.
     */
    private static String decodeString(final char[] data) {
        for (int i = 0, length = data.length; i < length; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 111;
                    break;
                case 1:
                    c = 32;
                    break;
                case 2:
                    c = 90;
                    break;
                case 3:
                    c = 106;
                    break;
                default:
                    c = 127;
                    break;
            }
            data[i] = ((char) (data[i] ^ c));
        }
        return new String(data).intern();
    }

}
