package com.elrorio.util;

/**
 * Reads and writes integers in a byte array in a fixed byte order.
 */
public interface EndianBits {

    /**
     * Writes the value into four bytes of the array.
     *
     * @return the array
     */
    byte[] putInt(int value, byte[] bytes, int offset);

    /**
     * Reads a value from four bytes of the array.
     */
    int getInt(byte[] bytes, int offset);

    /**
     * Writes the value into eight bytes of the array.
     *
     * @return the array
     */
    byte[] putLong(long value, byte[] bytes, int offset);

    /**
     * Reads a value from eight bytes of the array.
     */
    long getLong(byte[] bytes, int offset);

}
