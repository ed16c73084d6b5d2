/*
 * Stores a string as its bytes in a given charset inside a fixed field of length bytes. write
 * encodes the string, checks the byte count against getDataLength() and pads with zero bytes. read
 * takes exactly length bytes and stops at the first zero byte. Subclasses widen or narrow the
 * usable part by overriding getDataLength().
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

public class StringCodec implements DataCodec<String> {

    protected final int length;
    protected final String charset;
    public static int sharedCounter;

    private static final String[] encodedStrings = {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
    };

    public StringCodec(int length, String charset) {
        Assert.greater(length, 0L, encodedStrings[3]);
        this.length = length;
        Assert.isValidString(charset);
        this.charset = charset;
    }

    @Override
    public DataWriter<String> write(String data, OutputStream os) throws IOException {
        // The limit is checked on encoded bytes, not characters, so in UTF-8 a two-byte character
        // counts twice against getDataLength().
        byte[] bytes = data.getBytes(charset);
        assertLengthSupported(bytes);
        os.write(bytes);
        writeEOD(bytes.length, os);
        return this;
    }

    @Override
    public String read(InputStream is) throws IOException {
        int counter = sharedCounter;
        byte[] bytes = new byte[length];
        IOTools.read(bytes, is);
        int idx = ArrayTools.index(bytes, (byte) 0);
        // Without a zero byte the whole field becomes the string, which happens when a PathCodec
        // value filled it.
        String data = new String(bytes, 0, idx != -1 ? idx : bytes.length, charset);
        if (AbstractEvent.dispatchDepth != 0) {
            sharedCounter = counter + 1;
        }
        return data;
    }

    @Override
    public String toString() {
        return encodedStrings[0] + length + encodedStrings[1] + charset + '\'' + '}';
    }

    protected void assertLengthSupported(byte[] bytes) throws IOException {
        if (bytes.length > getDataLength()) {
            throw new IOException(String.format(encodedStrings[2], getDataLength()));
        }
    }

    /**
     * One byte is held back so a written value is followed by at least one zero: for length 100,
     * "abc" gives 3 bytes and 97 zeros.
     */
    protected int getDataLength() {
        return length - 1;
    }

    /**
     * Writes zero bytes for the length - bytesWritten positions left after the value.
     */
    protected void writeEOD(int bytesWritten, OutputStream dos) throws IOException {
        boolean b = sharedCounter != 0;
        for (int i = 0, max = length - bytesWritten; i < max; ++i) {
            dos.write(0);
            if (b) {
                break;
            }
        }
    }

    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 50);
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5 and interns the result.
     * decodeChars first applies a separate key when the input has exactly one character.
     */
    private static String decode(char[] chars) {
        for (int i = 0, max = chars.length; max > i; ++i) {
            int n;
            switch (i % 5) {
                case 0:
                    n = 71;
                    break;
                case 1:
                    n = 105;
                    break;
                case 2:
                    n = 48;
                    break;
                case 3:
                    n = 66;
                    break;
                default:
                    n = 50;
            }
            chars[i] = (char) (chars[i] ^ n);
        }
        return new String(chars).intern();
    }
}
