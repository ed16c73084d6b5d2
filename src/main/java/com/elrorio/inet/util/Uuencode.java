package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The uuencode encoding: every three bytes become four characters from ' ' + 1 to '`' (which stands for 0).
 * Encoded data carries no line structure; characters outside that range (line breaks) are skipped when decoding.
 */
public class Uuencode implements Codec {

    public char[] encode(byte[] data) {
        char[] out = new char[(data.length + 2) / 3 * 4];
        int index = 0;
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xFF;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
            out[index++] = toChar(b0 >> 2);
            out[index++] = toChar(((b0 << 4) | (b1 >> 4)) & 0x3F);
            out[index++] = toChar(((b1 << 2) | (b2 >> 6)) & 0x3F);
            out[index++] = toChar(b2 & 0x3F);
        }
        return out;
    }

    public byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 3 / 4);
        int[] group = new int[4];
        int n = 0;
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            if (c < ' ' || c > '`') {
                continue;
            }
            group[n++] = (c - ' ') & 0x3F;
            if (n == 4) {
                out.write((group[0] << 2) | (group[1] >> 4));
                out.write(((group[1] << 4) | (group[2] >> 2)) & 0xFF);
                out.write(((group[2] << 6) | group[3]) & 0xFF);
                n = 0;
            }
        }
        if (n >= 2) {
            out.write((group[0] << 2) | (group[1] >> 4));
        }
        if (n >= 3) {
            out.write(((group[1] << 4) | (group[2] >> 2)) & 0xFF);
        }
        return out.toByteArray();
    }

    private static char toChar(int value) {
        return value == 0 ? '`' : (char) (value + ' ');
    }
}
