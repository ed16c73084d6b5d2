package com.elrorio;

/**
 * A message digest fed in pieces.
 */
public interface Digest {

    void update(byte[] data, int offset, int length);

    /**
     * @return the digest of the data fed in since the last reset, and resets the digest
     */
    byte[] digest();

}
