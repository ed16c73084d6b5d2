/*
 * Cipher description made of a provider name, an algorithm name, a key length and a block length.
 * It reports the block length as the IV length and builds encryptors and decryptors by passing its
 * names, together with the caller's key and IV, to CipherWrapper.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class KeyParams implements CipherFactory {

    /**
     * Unlike providerName, algorithmName is stored without any check.
     */
    private final String algorithmName;
    private final String providerName;

    private final int keySize;
    private final int blockSize;

    /**
     * Shared assertion message for both size checks.
     */
    private static final String errorMessage = xorDecode(toXorChars(""));

    public KeyParams(String providerName, String algorithmName, int keySize, int blockSize) {
        this.algorithmName = algorithmName;
        Assert.isValidString(providerName);
        this.providerName = providerName;
        // Both sizes must be strictly positive, so 0 is rejected as well as negative values.
        Assert.greater(keySize, 0L, errorMessage);
        this.keySize = keySize;
        Assert.greater(blockSize, 0L, errorMessage);
        this.blockSize = blockSize;
    }

    public int getKeyLength() {
        return keySize;
    }

    public int getIvLength() {
        // The IV length is taken to be the block size.
        return blockSize;
    }

    public BlockTransform createEncryptor(byte[] key, byte[] initialVector) {
        // The key and IV are passed on as they are; their lengths are not checked against keySize
        // or blockSize here.
        return CipherWrapper.createEncryptor(providerName, algorithmName, key, initialVector);
    }

    public BlockTransform createDecryptor(byte[] key, byte[] initialVector) {
        return CipherWrapper.createDecryptor(providerName, algorithmName, key, initialVector);
    }

    /**
     * Changes only a one-character input, by XOR with a fixed character.
     */
    private static char[] toXorChars(String xorEncoded3) {
        char[] xorChars5 = xorEncoded3.toCharArray();
        if (xorChars5.length == 1) {
            xorChars5[0] ^= '+';
        }
        return xorChars5;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5, then interns the result.
     */
    private static String xorDecode(char[] xorChars) {
        char[] decoded = xorChars;
        int keyValue2;
        for (int i = 0, len = decoded.length; i < len; i++) {
            keyValue2 = 43;
            switch (i % 5) {
                case 0:
                    keyValue2 = 107;
                    break;
                case 1:
                    keyValue2 = 115;
                    break;
                case 2:
                    keyValue2 = 36;
                    break;
                case 3:
                    keyValue2 = 33;
                    break;
            }
            decoded[i] = (char) (decoded[i] ^ keyValue2);
        }
        return new String(decoded).intern();
    }
}
