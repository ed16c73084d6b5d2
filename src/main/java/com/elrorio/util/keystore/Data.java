/*
 * Reads and writes length-prefixed blocks: a Uint32 length followed by that many bytes. Strings
 * are encoded in a caller-given charset before writing and decoded after reading.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Data {

    /**
     * Read cap of 10 * 1024 * 1024 = 10,485,760 bytes, checked before the buffer is allocated so a
     * corrupt length cannot force a huge allocation.
     */
    private static final int MAX_LENGTH = 10 * 1024 * 1024;

    public static byte[] readValue(InputStream stream) throws IOException {
        int length = readLength(stream);
        // An unsigned length of 2^31 or more becomes negative after the int cast in readLength,
        // for example 2147483648 becomes -2147483648, and is rejected here.
        if (length < 0) {
            throw new IOException(strings[1] + length);
        }
        if (length > MAX_LENGTH) {
            throw new IOException(strings[2] + length +
                    strings[0] + MAX_LENGTH);
        }
        byte[] bytes = new byte[length];
        IOTools.read(bytes, 0, bytes.length, stream);
        return bytes;
    }

    public static String readValue(InputStream stream, String charset) throws IOException {
        return StringTools.decode(readValue(stream), charset);
    }

    public static void writeValue(byte[] value, OutputStream stream) throws IOException {
        writeValue(value, 0, value.length, stream);
    }

    /**
     * The prefix records only the slice length, so offset and length select which bytes form the
     * block.
     */
    public static void writeValue(byte[] value, int offset, int length, OutputStream stream)
            throws IOException {
        writeLength(length, stream);
        stream.write(value, offset, length);
    }

    /**
     * Encodes with the charset first, so the prefix counts encoded bytes, not characters.
     */
    public static void writeValue(String value, String charset, OutputStream stream) throws IOException {
        writeValue(StringTools.encode(value, charset), stream);
    }

    private static int readLength(InputStream stream) throws IOException {
        return (int)Uint32.readValue(stream);
    }

    private static void writeLength(long length, OutputStream stream) throws IOException {
        Uint32.writeValue(length, stream);
    }

    private static final String[] strings = new String[] {decodeChars(stringToChars("")), decodeChars(stringToChars("")), decodeChars(stringToChars(""))};

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x23);
        return chars;
    }

    private static String decodeChars(char[] array) {
        char[] arr = array;
        for (int k = 0, l = arr.length; k < l; k++)
            arr[k] = (char)(arr[k] ^ (k % 5 == 0 ? 0x5a : (k % 5 == 1 ? 0x45 : (k % 5 == 2 ? 0x11 : (k % 5 == 3 ? 0x36 : 0x23)))));
        return new String(arr).intern();
    }
}
