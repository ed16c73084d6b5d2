package com.elrorio.inet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes unsigned 32-bit big-endian integers (the protocols' uint32),
 * and holds one such value (a version number, a count).
 */
public final class LongCodec {

    private final long value;

    public LongCodec(long value) {
        this.value = value;
    }

    public int intValue() {
        return (int) value;
    }

    public void write(OutputStream out) throws IOException {
        write(value, out);
    }

    public void writeTo(OutputStream out) throws IOException {
        write(value, out);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof LongCodec) && (((LongCodec) o).value == value);
    }

    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    public static void encode(long value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    public static int decode(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16)
                | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF);
    }

    public static long read(InputStream in) throws IOException {
        long result = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            result = (result << 8) | b;
        }
        return result;
    }

    public static void write(long value, OutputStream out) throws IOException {
        out.write((int) (value >>> 24) & 0xFF);
        out.write((int) (value >>> 16) & 0xFF);
        out.write((int) (value >>> 8) & 0xFF);
        out.write((int) value & 0xFF);
    }

    public static int readInt(InputStream in) throws IOException {
        return (int) read(in);
    }

    public static int readCount(InputStream in) throws IOException {
        return (int) read(in);
    }

    public static long readLong(InputStream in) throws IOException {
        return read(in);
    }

    public static long readId(InputStream in) throws IOException {
        return read(in);
    }

    public static long readLongValue(InputStream in) throws IOException {
        return read(in);
    }

    public static long readSequenceNumber(InputStream in) throws IOException {
        return read(in);
    }

    public static long readTimestamp(InputStream in) throws IOException {
        return read(in);
    }

    public static long readUInt32(InputStream in) throws IOException {
        return read(in);
    }

    public static long readUint32(InputStream in) throws IOException {
        return read(in);
    }

    public static long readUnsigned(InputStream in) throws IOException {
        return read(in);
    }

    public static long readUnsignedInt(InputStream in) throws IOException {
        return read(in);
    }

    public static void writeInt(int value, OutputStream out) throws IOException {
        write(value, out);
    }

    public static void writeCount(long value, OutputStream out) throws IOException {
        write(value, out);
    }

    public static void writeLong(long value, OutputStream out) throws IOException {
        write(value, out);
    }

    public static void writeId(long value, OutputStream out) throws IOException {
        write(value, out);
    }

    public static void writeLongValue(long value, OutputStream out) throws IOException {
        write(value, out);
    }

    public static void writeUInt32(long value, OutputStream out) throws IOException {
        write(value, out);
    }

    public static void writeUnsignedInt(long value, OutputStream out) throws IOException {
        write(value, out);
    }
}
