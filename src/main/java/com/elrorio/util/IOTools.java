package com.elrorio.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Stream and file input/output helpers.
 */
public final class IOTools {

    private static final int BUFFER_SIZE = 8192;

    private IOTools() {
    }

    /**
     * Closes the object, ignoring <code>null</code> and any {@link IOException}.
     *
     * @param closeable the object to close, may be <code>null</code>
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Disposes the object, ignoring <code>null</code>.
     *
     * @param disposable the object to dispose, may be <code>null</code>
     */
    public static void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Wraps the throwable into an {@link IOException}, or returns it if it is one.
     *
     * @param t the cause
     * @return an I/O exception
     */
    public static IOException ioException(Throwable t) {
        if (t instanceof IOException) {
            return (IOException) t;
        }
        return new IOException(t == null ? null : t.toString(), t);
    }

    /**
     * Copies the whole input stream to the output stream.
     *
     * @param in  the source
     * @param out the target
     * @return the number of bytes copied
     * @throws IOException if reading or writing fails
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] bytes = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(bytes)) != -1) {
            out.write(bytes, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Reads one byte.
     *
     * @param in the stream
     * @return the byte read, 0..255
     * @throws EOFException if the stream has ended
     * @throws IOException  if reading fails
     */
    public static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Fills the array from the stream.
     *
     * @return the array
     * @throws EOFException if the stream ends before the array is full
     */
    public static byte[] read(byte[] bytes, InputStream in) throws IOException {
        read(bytes, 0, bytes.length, in);
        return bytes;
    }

    /**
     * Reads exactly <code>length</code> bytes into the array at <code>offset</code>.
     *
     * @throws EOFException if the stream ends first
     */
    public static void read(byte[] bytes, int offset, int length, InputStream in) throws IOException {
        Assert.isValidArray(bytes, offset, length);
        while (length > 0) {
            int n = in.read(bytes, offset, length);
            if (n == -1) {
                throw new EOFException();
            }
            offset += n;
            length -= n;
        }
    }

    /**
     * Reads exactly <code>length</code> bytes and appends them to the buffer.
     *
     * @throws EOFException if the stream ends first
     */
    public static void read(Buffer buffer, int length, InputStream in) throws IOException {
        buffer.allocate(length);
        int start = buffer.getLength();
        read(buffer.getBuffer(), start, length, in);
        buffer.setLength(start + length);
    }

    /**
     * Reads bytes into the buffer up to and including the delimiter sequence, or up to the end of the stream.
     *
     * @param in               the stream
     * @param buffer           the buffer the bytes are appended to
     * @param delimiter        the delimiter sequence
     * @param includeDelimiter whether the delimiter is kept in the buffer
     * @return the number of bytes read, or -1 if the stream had ended before any byte was read
     * @throws IOException if reading fails
     */
    public static int readSequence(InputStream in, Buffer buffer, byte[] delimiter, boolean includeDelimiter)
            throws IOException {
        int start = buffer.getLength();
        int count = 0;
        int b;
        while ((b = in.read()) != -1) {
            count++;
            buffer.append((byte) b);
            if (endsWith(buffer.getBuffer(), start, buffer.getLength(), delimiter)) {
                if (!includeDelimiter) {
                    buffer.setLength(buffer.getLength() - delimiter.length);
                }
                return count;
            }
        }
        return count == 0 ? -1 : count;
    }

    /**
     * Reads characters into the buffer up to and including the delimiter sequence, or up to the end of the stream.
     *
     * @param in               the reader
     * @param buffer           the buffer the characters are appended to
     * @param delimiter        the delimiter sequence
     * @param includeDelimiter whether the delimiter is kept in the buffer
     * @return the number of characters read, or -1 if the reader had ended before any character was read
     * @throws IOException if reading fails
     */
    public static int readSequence(Reader in, StringBuffer buffer, String delimiter, boolean includeDelimiter)
            throws IOException {
        int start = buffer.length();
        int count = 0;
        int c;
        while ((c = in.read()) != -1) {
            count++;
            buffer.append((char) c);
            int end = buffer.length();
            if (end - start >= delimiter.length()
                    && buffer.substring(end - delimiter.length(), end).equals(delimiter)) {
                if (!includeDelimiter) {
                    buffer.setLength(end - delimiter.length());
                }
                return count;
            }
        }
        return count == 0 ? -1 : count;
    }

    /**
     * Reads the whole stream.
     *
     * @param in the stream; it is not closed
     * @return the bytes read
     * @throws IOException if reading fails
     */
    public static byte[] readFile(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Reads the whole file.
     */
    public static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readFile(in);
        } finally {
            close(in);
        }
    }

    /**
     * Reads the whole file as text in the given encoding.
     */
    public static String readFile(File file, String encoding) throws IOException {
        return new String(readFile(file), encoding);
    }

    /**
     * Reads all the text of the reader.
     *
     * @param reader the reader; it is not closed
     */
    public static String readFile(BufferedReader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] chars = new char[BUFFER_SIZE];
        int n;
        while ((n = reader.read(chars)) != -1) {
            text.append(chars, 0, n);
        }
        return text.toString();
    }

    /**
     * Writes the bytes to the file, replacing its content.
     */
    public static void writeFile(byte[] bytes, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Writes the text to the file in the given encoding, replacing its content.
     */
    public static void writeFile(String text, File file, String encoding) throws IOException {
        writeFile(text.getBytes(encoding), file);
    }

    private static boolean endsWith(byte[] bytes, int start, int end, byte[] suffix) {
        if (end - start < suffix.length) {
            return false;
        }
        for (int i = 0, j = end - suffix.length; i < suffix.length; i++, j++) {
            if (bytes[j] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

}
