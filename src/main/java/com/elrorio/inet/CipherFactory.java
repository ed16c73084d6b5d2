package com.elrorio.inet;

/**
 * Provides a facility for creating <tt>BlockTransform</tt>'s for performing
 * encryption and decryption.
 */
public interface CipherFactory {

    /**
     * Returns the key length.
     *
     * @return length of key
     */
    int getKeyLength();

    /**
     * Returns the IV length.
     *
     * @return length of IV
     */
    int getIvLength();

    /**
     * Create an encrypting <tt>BlockTransform</tt> with the given key and iv.
     *
     * @param key an array of bytes representing the key
     * @param iv an array of bytes representing the IV
     * @return the configured encrypting transform
     */
    BlockTransform createEncryptor(byte[] key, byte[] iv);

    /**
     * Create a decrypting <tt>BlockTransform</tt> with the given key and iv.
     *
     * @param key an array of bytes representing the key
     * @param iv an array of bytes representing the IV
     * @return the configured decrypting transform
     */
    BlockTransform createDecryptor(byte[] key, byte[] iv);

}
