package com.elrorio.inet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes byte strings and text as a uint32 length followed by the bytes.
 */
public final class ByteArrayCodec {

    private ByteArrayCodec() {
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        int length = (int) LongCodec.read(in);
        if (length < 0) {
            throw new IOException(String.valueOf(length));
        }
        byte[] bytes = new byte[length];
        int offset = 0;
        while (offset < length) {
            int count = in.read(bytes, offset, length - offset);
            if (count < 0) {
                throw new EOFException();
            }
            offset += count;
        }
        return bytes;
    }

    public static byte[] read(InputStream in) throws IOException {
        return readBytes(in);
    }

    public static String readString(InputStream in, String charset) throws IOException {
        return new String(readBytes(in), charset);
    }

    public static void writeBytes(byte[] bytes, OutputStream out) throws IOException {
        LongCodec.write(bytes.length, out);
        out.write(bytes);
    }

    public static void write(byte[] bytes, OutputStream out) throws IOException {
        writeBytes(bytes, out);
    }

    public static void encode(byte[] bytes, OutputStream out) throws IOException {
        writeBytes(bytes, out);
    }

    public static void writeString(String value, String charset, OutputStream out) throws IOException {
        writeBytes(value.getBytes(charset), out);
    }

    public static void write(String value, String charset, OutputStream out) throws IOException {
        writeString(value, charset, out);
    }
}
