package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * The quoted-printable content transfer encoding (RFC 2045, 6.7).
 */
public class QuotedPrintable implements Codec {
    private static final int MAX_LINE = 76;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public char[] encode(byte[] data) {
        StringBuffer out = new StringBuffer(data.length * 3 / 2 + 16);
        int column = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                out.append("\r\n");
                i++;
                column = 0;
                continue;
            }
            if (b == '\n') {
                out.append("\r\n");
                column = 0;
                continue;
            }
            boolean lineEnd = i + 1 == data.length || data[i + 1] == '\r' || data[i + 1] == '\n';
            boolean literal = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd);
            int width = literal ? 1 : 3;
            if (column + width > MAX_LINE - 1) {
                out.append("=\r\n");
                column = 0;
            }
            if (literal) {
                out.append((char) b);
            } else {
                out.append('=').append(HEX[b >> 4]).append(HEX[b & 0x0F]);
            }
            column += width;
        }
        char[] result = new char[out.length()];
        out.getChars(0, out.length(), result, 0);
        return result;
    }

    public byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            if (c != '=') {
                out.write((byte) c);
                continue;
            }
            if (i + 1 < data.length && data[i + 1] == '\n') {
                i++;
            } else if (i + 2 < data.length && data[i + 1] == '\r' && data[i + 2] == '\n') {
                i += 2;
            } else if (i + 2 < data.length && Character.digit(data[i + 1], 16) >= 0 && Character.digit(data[i + 2], 16) >= 0) {
                out.write((Character.digit(data[i + 1], 16) << 4) | Character.digit(data[i + 2], 16));
                i += 2;
            } else {
                out.write((byte) c);
            }
        }
        return out.toByteArray();
    }
}
