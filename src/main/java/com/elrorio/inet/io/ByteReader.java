package com.elrorio.inet.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads single bytes and exact byte counts from a stream; the end of the stream before that is an {@link EOFException}.
 */
public final class ByteReader {

    private ByteReader() {
    }

    public static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public static void readFully(byte[] bytes, int offset, int length, InputStream in) throws IOException {
        while (length > 0) {
            int count = in.read(bytes, offset, length);
            if (count < 0) {
                throw new EOFException();
            }
            offset += count;
            length -= count;
        }
    }

    public static void readFully(byte[] bytes, InputStream in) throws IOException {
        readFully(bytes, 0, bytes.length, in);
    }

    /**
     * Reads one line ended by LF (a CR before it is dropped), each byte one character.
     *
     * @return the line, or null at the end of the stream
     */
    public static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b = in.read();
        if (b < 0) {
            return null;
        }
        while ((b >= 0) && (b != '\n')) {
            line.append((char) b);
            b = in.read();
        }
        int end = line.length();
        if ((end > 0) && (line.charAt(end - 1) == '\r')) {
            line.setLength(end - 1);
        }
        return line.toString();
    }

    public static byte[] readBytes(int length, InputStream in) throws IOException {
        byte[] bytes = new byte[length];
        readFully(bytes, in);
        return bytes;
    }
}
