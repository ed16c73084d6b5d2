/*
 * Turns a line-by-line text source into a byte stream. It pulls one line from the LineReader,
 * appends the end-of-line string, encodes the result in the given charset, and serves bytes from
 * that buffer until it is used up. buffer and index are the shared state. adjustBuffer refills
 * them lazily on the next read, and a null buffer after a refill means the reader returned no
 * line, which each read method turns into -1. Closing goes straight to the LineReader.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * An InputStream over the lines of a LineReader, each encoded with the given
 * charset and followed by the end-of-line string.
 */
public class LineInputStream extends InputStream {

    private final LineReader base;
    private final String charset;
    private final String eol;
    /**
     * Encoded bytes of the current line plus eol; null before the first read and whenever the
     * reader last returned null.
     */
    private byte[] buffer;
    /**
     * Next position to serve in buffer; buffer.length minus index is what remains of the line.
     */
    private int index;

    /**
     * eol is only null-checked, while charset must also pass isValidString.
     */
    public LineInputStream(LineReader base, String charset, String eol) {
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.notNull(eol);
        this.eol = eol;
    }

    @Override
    public int available() throws IOException {
        // Counts only what is left of the current line and never asks the reader for more, so 0
        // does not by itself mean end of stream.
        return buffer != null ? buffer.length - index : 0;
    }

    @Override
    public int read() throws IOException {
        adjustBuffer();
        // Masking with 0xFF returns bytes above 127 as 128 to 255 instead of negative values,
        // leaving -1 for end of stream.
        return buffer != null ? buffer[index++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        Assert.isValidArray(b, off, len);
        adjustBuffer();
        if (buffer == null) {
            return -1;
        }
        // A bulk read never crosses a line boundary. With 5 bytes left and len 100 it returns 5,
        // and the next call loads the next line.
        int readLen = Math.min(len, available());
        ArrayTools.copy(buffer, index, b, off, readLen);
        index += readLen;
        return readLen;
    }

    @Override
    public void close() {
        // Closes the LineReader whether or not all of its lines were read.
        base.close();
    }

    @Override
    public String toString() {
        int count = FileSource.toStringCount;
        // Lists each field between table entries, then appends Object's default text.
        String s = strings[4] + base + strings[1] + charset + '\'' + strings[3] + eol + '\'' + strings[0] + Arrays.toString(buffer) + strings[5] + index + strings[2] + super.toString();
        if (count != 0) {
            AbstractEvent.toStringCount++;
        }
        return s;
    }

    private void adjustBuffer() throws IOException {
        // Refills only when nothing is buffered or the current line is used up, so a partly read
        // line is never skipped.
        if (buffer == null || index >= buffer.length) {
            String line = base.read();
            // The buffer becomes null when the reader returns no line, so each later call asks the
            // reader again.
            buffer = line != null ? StringTools.encode(line + eol, charset) : null;
            index = 0;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Position-modulo-5 XOR over the chars with this class's masks; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 119;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Six entries, all used by toString, built once at class initialisation.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
}
