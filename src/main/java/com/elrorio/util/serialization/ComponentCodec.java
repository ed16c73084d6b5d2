/*
 * Adapts a separately supplied reader and writer into one DataCodec, so code that needs a single
 * object for both directions can take them as a pair. Each call goes straight to the matching
 * half, and its result or exception comes back unchanged. The only state is the two final
 * references set in the constructor.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Combines a separate DataReader and DataWriter into one codec.
 */
public class ComponentCodec<T> implements DataCodec<T> {

    private final DataReader<T> reader;
    private final DataWriter<T> writer;

    /**
     * Both halves are required, and the reader is checked and stored before the writer is looked
     * at.
     */
    public ComponentCodec(DataReader<T> reader, DataWriter<T> writer) {
        Assert.notNull(reader);
        this.reader = reader;
        Assert.notNull(writer);
        this.writer = writer;
    }

    @Override
    public DataWriter<T> write(T data, OutputStream out) throws IOException {
        // Returns whatever the wrapped writer returns, not this codec, so chained calls continue
        // on the writer half.
        return writer.write(data, out);
    }

    @Override
    public T read(InputStream in) throws IOException {
        return reader.read(in);
    }

    @Override
    public String toString() {
        // Puts table entry 0 before the reader, entry 1 before the writer, and closes with a
        // brace.
        return strings[0] + reader + strings[1] + writer + '}';
    }

    /**
     * A one-character input is XORed with 0x60 before decode sees it; longer inputs pass through
     * unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Each char is XORed with a mask chosen by its index modulo 5, so the five masks repeat
        // every five characters; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 88;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Built once when the class initialises and read only by toString.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};
}
