/*
 * Reads and writes a long as exactly eight bytes, converted through the shared ENDIAN_BITS
 * instance.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Int64 {
    /**
     * Same values as Long.MIN_VALUE and Long.MAX_VALUE.
     */
    public static final long MIN_VALUE = -0x8000000000000000L;

    public static final long MAX_VALUE = 0x7fffffffffffffffL;

    public static final int LENGTH = 8;

    public static long readValue(InputStream stream) throws IOException {
        // A fresh LENGTH-byte buffer is made per call, and ENDIAN_BITS decodes it from offset 0.
        byte[] bytes = new byte[LENGTH];
        IOTools.read(bytes, stream);
        return ENDIAN_BITS.getLong(bytes, 0);
    }

    public static void writeValue(long value, OutputStream stream) throws IOException {
        byte[] bytes = new byte[LENGTH];
        ENDIAN_BITS.putLong(value, bytes, 0);
        stream.write(bytes);
    }

    private static final EndianBits ENDIAN_BITS = new BigEndianBits();
}
