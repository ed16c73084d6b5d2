/*
 * Presents one given input stream and one given output stream as a DataSource, with null standing
 * for a direction that is not available. The permission flags are plain null checks on the fields.
 * The getters return the same stream object on every call rather than opening a new one. Any close
 * or partial read done by one caller therefore carries over to later calls.
 */
package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A DataSource over a fixed pair of streams, either of which may be absent.
 */
public class ComponentSource implements DataSource {

    private final InputStream in;
    private final OutputStream out;

    /**
     * Either argument may be null and no check is made; nullness alone decides the permission
     * flags.
     */
    public ComponentSource(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    @Override
    public boolean writeAllowed() {
        return out != null;
    }

    @Override
    public boolean readAllowed() {
        return in != null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Both missing-stream cases throw with the same message, table entry 2.
        if (in == null) {
            throw new IOException(strings[2]);
        }
        return in;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (out == null) {
            throw new IOException(strings[2]);
        }
        return out;
    }

    @Override
    public String toString() {
        // Input follows table entry 1 and output follows entry 0, the reverse of index order.
        return strings[1] + in + strings[0] + out + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 124;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 9;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Three entries: 0 and 1 frame toString, and 2 is the missing-stream message.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
}
