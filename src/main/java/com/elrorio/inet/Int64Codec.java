package com.elrorio.inet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes 64-bit big-endian integers.
 */
public final class Int64Codec {

    private Int64Codec() {
    }

    public static long read(InputStream in) throws IOException {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            result = (result << 8) | b;
        }
        return result;
    }

    public static void write(long value, OutputStream out) throws IOException {
        for (int shift = 56; shift >= 0; shift -= 8) {
            out.write((int) (value >>> shift) & 0xFF);
        }
    }
}
