package com.elrorio.util;

import java.io.ByteArrayOutputStream;

/**
 * Formats binary data as hexadecimal digits, two a byte, with a separator between the bytes.
 */
public class HexFormat implements BinaryDataFormat {

    private static final String DEFAULT_SEPARATOR = " ";
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private final String separator;

    public HexFormat() {
        this(DEFAULT_SEPARATOR);
    }

    /**
     * @param separator the text put between two bytes
     */
    public HexFormat(String separator) {
        Assert.notNull(separator);
        this.separator = separator;
    }

    public String format(byte[] data) {
        return formatData(data, 0, data.length, separator);
    }

    public String format(byte[] data, int offset, int length) {
        return formatData(data, offset, length, separator);
    }

    public byte[] parse(String text) {
        Assert.notNull(text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < text.length()) {
            if (out.size() > 0 && separator.length() > 0) {
                Assert.isTrue(text.startsWith(separator, i), null);
                i += separator.length();
            }
            Assert.isTrue(i + 2 <= text.length(), null);
            int high = Character.digit(text.charAt(i), 16);
            int low = Character.digit(text.charAt(i + 1), 16);
            Assert.isTrue(high >= 0 && low >= 0, null);
            out.write((high << 4) | low);
            i += 2;
        }
        return out.toByteArray();
    }

    public static String formatData(byte[] data) {
        return formatData(data, 0, data.length, DEFAULT_SEPARATOR);
    }

    public static String formatData(byte[] data, String separator) {
        return formatData(data, 0, data.length, separator);
    }

    public static String formatData(byte[] data, int offset, int length) {
        return formatData(data, offset, length, DEFAULT_SEPARATOR);
    }

    private static String formatData(byte[] data, int offset, int length, String separator) {
        Assert.isValidArray(data, offset, length);
        StringBuilder text = new StringBuilder(length * (2 + separator.length()));
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                text.append(separator);
            }
            text.append(DIGITS[(data[i] >> 4) & 0x0f]).append(DIGITS[data[i] & 0x0f]);
        }
        return text.toString();
    }

}
