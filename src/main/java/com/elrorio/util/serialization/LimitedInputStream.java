/*
 * Bounds how many bytes can be pulled from a wrapped stream, keeping the running count in a Limit
 * object. Each read first asks the Limit whether it is exceeded and returns -1 if so, even if the
 * base has more. Bulk reads are shrunk to what Limit.remained reports. The owner flag decides
 * whether closing this wrapper also closes the base, so a bounded section of a shared stream can
 * be read and the stream then kept for further use.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.Limit;

import java.io.IOException;
import java.io.InputStream;

/**
 * A decorated InputStream from which only a limited number of bytes can be read.
 *
 */
public class LimitedInputStream extends InputStream {

    protected final InputStream base;
    protected final Limit limit;
    /**
     * True when this wrapper is responsible for closing the base stream.
     */
    protected final boolean owner;

    public LimitedInputStream(InputStream base, long byteLimit, boolean owner) {
        Assert.notNull(base);
        this.base = base;
        this.limit = new Limit(byteLimit);
        this.owner = owner;
    }

    @Override
    public int available() throws IOException {
        // The smaller of what the limit still allows and what the base says it has ready.
        return (int) Math.min(limit.remained(), base.available());
    }

    @Override
    public int read() throws IOException {
        if (limit.isExceeded()) {
            return -1;
        }
        int b = base.read();
        // The count grows by one even when base.read returned -1 at the end of the base stream.
        limit.increment();
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        Assert.isValidArray(b, off, len);
        if (limit.isExceeded()) {
            return -1;
        }
        // Trims the request to the allowance. For example, with 3 bytes left and len 10, only 3
        // are asked of the base.
        int requestLimit = (int) Math.min(limit.remained(), len);
        int actualRead = base.read(b, off, requestLimit);
        // A -1 from the base is not counted, so reaching the base's end leaves the count
        // unchanged.
        if (actualRead != -1) {
            limit.increment(actualRead);
        }
        return actualRead;
    }

    @Override
    public void close() throws IOException {
        // A non-owner leaves the base open for the code that supplied it.
        if (!owner) {
            return;
        }
        base.close();
    }

    @Override
    public String toString() {
        // Frames base, limit and owner with table entries 1, 2 and 0, then closes with a brace.
        return strings[1] + base + strings[2] + limit + strings[0] + owner + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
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
                    mask = 119;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Three entries used by toString, built once at class initialisation.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
}
