package com.elrorio.util;

/**
 * Turns binary data into text and back.
 */
public interface BinaryDataFormat {

    /**
     * @param data the data
     * @return the data as text
     */
    String format(byte[] data);

    /**
     * @param text the text made by {@link #format(byte[])}
     * @return the data
     * @throws IllegalArgumentException if the text is not in this format
     */
    byte[] parse(String text);

}
