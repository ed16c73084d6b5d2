package com.elrorio;

/**
 * The chaining state of an MD5 computation.
 */
public interface Md5State {

    /**
     * Sets the state to the MD5 initial values.
     */
    void reset();

    /**
     * Applies the MD5 compression function to one block of sixteen little-endian 32-bit words.
     */
    void processBlock(int[] block);

    int getWord0();

    int getWord1();

    int getWord2();

    int getWord3();

}
