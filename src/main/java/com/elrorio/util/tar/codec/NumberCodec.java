/*
 * Writes a Number as text of at most getDataLength() characters followed by a terminator, and
 * reads one back by taking a block of length bytes, cutting it at the first terminator and parsing
 * the digits as an octal long. Subclasses change the terminator (writeEOD), how the cut is found
 * (findEOD) and the text limit (getDataLength). Because write and read both call these hooks, a
 * subclass must keep them in agreement.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NumberCodec implements DataCodec<Number> {

    protected final int length;

    /**
     * Strings for the charset, the messages, the format prefix and toString, built once at class
     * load.
     */
    private static final String[] encodedStrings = {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
    };

    public NumberCodec(int length) {
        Assert.greater(length, 0L, encodedStrings[4]);
        this.length = length;
    }

    @Override
    public DataWriter<Number> write(Number data, OutputStream os) throws IOException {
        boolean b = StringCodec.sharedCounter != 0;
        // The format pattern is encodedStrings[3] followed by getDataLength(), so its width
        // follows the subclass's data length. The result is checked before anything is written, so
        // an oversize value leaves the stream untouched.
        String num = String.format(encodedStrings[3] + getDataLength() + "", data);
        assertLengthSupported(num);
        os.write(num.getBytes(encodedStrings[0]));
        writeEOD(os);
        if (b) {
            AbstractEvent.dispatchDepth++;
        }
        return this;
    }

    @Override
    public Number read(InputStream is) throws IOException {
        byte[] numberBytes = new byte[length];
        IOTools.read(numberBytes, is);
        int eod = findEOD(numberBytes);
        try {
            // A missing terminator, or one at index 0, gives 0. Otherwise the leading digits are
            // parsed in base 8: for length 8, the bytes "000644" then a space and a zero give eod
            // 6 and the value 420.
            return eod == -1 || eod == 0 ? 0L : Long.parseLong(new String(numberBytes, 0, eod, encodedStrings[0]), 8);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    @Override
    public String toString() {
        return encodedStrings[1] + length + '}';
    }

    protected void writeEOD(OutputStream dos) throws IOException {
        dos.write(' ');
        dos.write(0);
    }

    protected int findEOD(byte[] bytes) {
        // Whichever of a space or a zero byte comes first ends the digits. The result is -1 only
        // when neither occurs.
        int spaceIdx = ArrayTools.index(bytes, (byte) ' ');
        int zeroIdx = ArrayTools.index(bytes, (byte) 0);
        if (spaceIdx == -1) {
            return zeroIdx;
        } else if (zeroIdx == -1) {
            return spaceIdx;
        } else {
            return Math.min(spaceIdx, zeroIdx);
        }
    }

    protected long getDataLength() {
        // Leaves two bytes for the space and zero written by writeEOD, so length 8 allows 6
        // characters.
        return length - 2;
    }

    protected void assertLengthSupported(String data) throws IOException {
        if (data.length() > getDataLength()) {
            throw new IOException(String.format(encodedStrings[2], getDataLength()));
        }
    }

    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 61);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, max = chars.length; max > i; ++i) {
            int n;
            switch (i % 5) {
                case 0:
                    n = 60;
                    break;
                case 1:
                    n = 66;
                    break;
                case 2:
                    n = 5;
                    break;
                case 3:
                    n = 75;
                    break;
                default:
                    n = 61;
            }
            chars[i] = (char) (chars[i] ^ n);
        }
        return new String(chars).intern();
    }
}
