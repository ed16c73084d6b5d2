package com.elrorio;

public interface Sha1Engine2 {

    /** SHA-1's block length in bytes */
    int BLOCK_LENGTH = 64;
    /** SHA-1's number of 32-bit words making up a message block */
    int WORD_COUNT = 16;
    /** SHA-1's number of rounds of applying the compression function to each message block */
    int ROUNDS_TOTAL = 80;
    /** Number of bytes at the end of the last block used to contain the 64-bit field containing the input bit length */
    int LENGTH_FIELD_BYTES = 8;

    /** Initial value for reference hash H_0 */
    int INIT_H0 = 0x67452301;

    /** Initial value for reference hash H_1 */
    int INIT_H1 = 0xEFCDAB89;

    /** Initial value for reference hash H_2 */
    int INIT_H2 = 0x98BADCFE;

    /** Initial value for reference hash H_3 */
    int INIT_H3 = 0x10325476;

    /** Initial value for reference hash H_4 */
    int INIT_H4 = 0xC3D2E1F0;

    /** reference constants used in hash function */
    int K0 = 0x5A827999;
    int K1 = 0x6ED9EBA1;
    int K2 = 0x8F1BBCDC;
    int K3 = 0xCA62C1D6;

    /**
     * Resets the engine to be ready to compute a new hashes
     */
    void reset();

    /**
     * process one block. Block is represented as an array of sixteen 32-bit words.
     */
    void processBlock(int[] M);

    /** The hash code value H_0 */
    int getH0();

    /**
     * The hash code value H_1
     */
    int getH1();

    /**
     * The hash code value H_2
     */
    int getH2();

    /**
     * The hash code value H_3
     */
    int getH3();

    /**
     * The hash code value H_4
     */
    int getH4();
}
