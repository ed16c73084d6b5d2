package com.elrorio.util;

import java.util.Enumeration;

/**
 * Splits a {@link ByteBuffer} into the tokens between delimiters. Empty tokens are kept.
 */
public class ByteBufferTokenizer implements Enumeration {

    private final ByteBuffer buffer;
    private final byte[] delimiter;
    private final boolean sequence;
    private final boolean returnDelimiters;
    private int position;
    private boolean delimiterNext;

    /**
     * Splits at each occurrence of the delimiter sequence.
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter) {
        this(buffer, delimiter, true, false);
    }

    /**
     * @param sequence whether the delimiter is one sequence of bytes, rather than a set of single-byte delimiters
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean sequence) {
        this(buffer, delimiter, sequence, false);
    }

    /**
     * @param sequence         whether the delimiter is one sequence of bytes, rather than a set of single-byte
     *                         delimiters
     * @param returnDelimiters whether the delimiters are returned as tokens too
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean sequence, boolean returnDelimiters) {
        Assert.notNull(buffer);
        Assert.isTrue(delimiter.length > 0, null);
        this.buffer = buffer;
        this.delimiter = delimiter;
        this.sequence = sequence;
        this.returnDelimiters = returnDelimiters;
    }

    public boolean hasMoreElements() {
        return position < buffer.length() || delimiterNext;
    }

    public Object nextElement() {
        return nextToken();
    }

    /**
     * @return the next token
     * @throws java.util.NoSuchElementException if there is none
     */
    public ByteBuffer nextToken() {
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException();
        }
        if (delimiterNext) {
            delimiterNext = false;
            int size = delimiterLength(position);
            ByteBuffer token = buffer.getBuffer(position, position + size);
            position += size;
            return token;
        }
        int end = position;
        while (end < buffer.length() && delimiterLength(end) == 0) {
            end++;
        }
        ByteBuffer token = buffer.getBuffer(position, end);
        if (end < buffer.length()) {
            if (returnDelimiters) {
                delimiterNext = true;
                position = end;
            } else {
                position = end + delimiterLength(end);
            }
        } else {
            position = end;
        }
        return token;
    }

    private int delimiterLength(int index) {
        if (sequence) {
            return buffer.regionMatches(index, delimiter) ? delimiter.length : 0;
        }
        byte b = buffer.byteAt(index);
        for (byte d : delimiter) {
            if (d == b) {
                return 1;
            }
        }
        return 0;
    }

}
