package com.elrorio.inet;

/**
 * Provides a facility for creating <tt>ByteSink</tt>'s that compute the MAC of packets.
 */
public interface SubsystemHandler {

    /**
     * Returns the key length.
     *
     * @return length of key
     */
    int getKeyLength();

    /**
     * Create a MAC <tt>ByteSink</tt> with the given key.
     *
     * @param key an array of bytes representing the key
     * @return the configured MAC
     */
    ByteSink create(byte[] key);
}
