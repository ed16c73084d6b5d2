package com.elrorio.util;

import java.util.Base64;

/**
 * Formats binary data in Base64.
 */
public class Base64Format implements BinaryDataFormat {

    public String format(byte[] data) {
        return formatData(data);
    }

    public byte[] parse(String text) {
        return parseData(text);
    }

    public static String formatData(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] parseData(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

}
