/*
 * Wraps a long and reads or writes it as eight big-endian bytes through one shared BigEndianBits.
 * readLong asks IOTools.read for a full eight-byte buffer before decoding. writeLong encodes into
 * a fresh buffer and writes it in one call. equals, hashCode and compareTo all work on the stored
 * long as a signed value.
 */
package com.elrorio.inet;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Uint64 implements Comparable {

    /**
     * Same bit pattern as Long.MIN_VALUE.
     */
    public static final long MIN_VALUE = 0x8000000000000000L;

    public static final long MAX_VALUE = 0x7fffffffffffffffL;

    /**
     * 64 bits / 8 = 8 bytes.
     */
    public static final int  SIZE_BYTES= java.lang.Long.SIZE / java.lang.Byte.SIZE;
    
    public static long readLong(InputStream reader) throws IOException {
        byte[] barr = new byte[SIZE_BYTES];
        // Asks for all eight bytes starting at offset 0 before decoding.
        IOTools.read(barr, 0, barr.length, reader);
        long l = bits.getLong(barr, 0);
        return l;
    }

    public static Uint64 readFrom(InputStream reader) throws IOException {
        return new Uint64(readLong(reader));
    }

    public static void writeLong(long value, OutputStream writer) throws IOException {
        byte[] barr = new byte[SIZE_BYTES];
        bits.putLong(value, barr, 0);
        
        writer.write(barr);
    }
    
    private final static EndianBits bits = new BigEndianBits();

    private final long              value;

    public Uint64(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;

        if (!(other instanceof Uint64))
            return false;

        Uint64 o = (Uint64) other;
        return value == o.value;
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode, with the high 32 bits XORed into the low 32; e.g. value 1L
        // << 32 hashes to 1.
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Compares as signed longs, e.g. 0x8000000000000000L sorts below 1; a non-Uint64 argument
     * throws ClassCastException and null throws NullPointerException.
     */
    public int compareTo(Object o) {
        Uint64 that = (Uint64) o;

        if (this.value < that.value)
            return -1;

        if (this.value > that.value)
            return 1;

        return 0;
    }

    public void writeTo(OutputStream stream) throws IOException {
        // Delegates to writeLong, so the instance and static writers produce the same byte format.
        Uint64.writeLong(value, stream);
    }
}
