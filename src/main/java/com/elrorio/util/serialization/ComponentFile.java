/*
 * Performs one whole-object read or write per call. It asks the source for a stream, lets the
 * codec serialize or deserialize through it, and calls IOTools.close on that stream in a finally
 * block even if the codec throws. The permission checks just report the source's answer. write and
 * read do not consult them, so a caller that skips them gets whatever exception the source raises
 * when a stream is requested. Source and codec are fixed at construction and exposed through
 * getters.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a single data object through a codec, using streams
 * obtained from a source. Each stream is closed after the operation.
 */
public class ComponentFile<T> implements DataFile<T> {

    private final DataSource source;
    private final DataCodec<T> codec;

    /**
     * Neither argument may be null; source is checked and stored before codec.
     */
    public ComponentFile(DataSource source, DataCodec<T> codec) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(codec);
        this.codec = codec;
    }

    @Override
    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return source.readAllowed();
    }

    @Override
    public void write(T data) throws IOException {
        // The stream is obtained outside the try, so if the source throws, no close is attempted.
        OutputStream out = source.getOutputStream();
        try {
            // The DataWriter the codec returns is discarded; only the bytes written to the stream
            // matter here.
            codec.write(data, out);
        }
        finally {
            // Reached on both the success and the failure path of the codec call.
            IOTools.close(out);
        }
    }

    @Override
    public T read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            // The value is returned before the finally block closes the stream, so the codec must
            // read everything it needs within this call.
            return codec.read(in);
        }
        finally {
            IOTools.close(in);
        }
    }

    public DataSource getSource() {
        return source;
    }

    public DataCodec<T> getCodec() {
        return codec;
    }

    @Override
    public String toString() {
        // Frames the source with table entry 0 and the codec with entry 1, then closes with a
        // brace.
        return strings[0] + source + strings[1] + codec + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // Same position-modulo-5 XOR scheme as the other classes here, with this class's own
        // masks; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Computed once at class initialisation and used only by toString.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};
}
