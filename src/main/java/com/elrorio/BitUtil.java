package com.elrorio;

/**
 * Utility for 32-bit integer bitwise operations; not instantiable.
 */
public final class BitUtil {

    /**
     * Not instantiable.
     */
    private BitUtil() {}

    /**
     * Rotates a 32-bit integer left by the specified number of bits.
     * Bits are shifted out of the left side and wrapped around to the right.
     *
     * @param i      the integer value to rotate
     * @param bits the number of bits to rotate
     * @return the rotated integer value
     */
    public static int rotateLeft(int i, int bits) {
        return (i << bits) | (i >>> (32 - bits));
    }
}
