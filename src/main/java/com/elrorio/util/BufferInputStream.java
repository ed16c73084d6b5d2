package com.elrorio.util;

import java.io.InputStream;

/**
 * Reads the content of a {@link Buffer}.
 */
public class BufferInputStream extends InputStream {

    private final Buffer buffer;
    private int index;

    public BufferInputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    /**
     * Moves the reading position to the start of the buffer.
     */
    @Override
    public void reset() {
        index = 0;
    }

    @Override
    public int read() {
        return index < buffer.getLength() ? buffer.getBuffer()[index++] & 0xff : -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        Assert.isValidArray(bytes, offset, length);
        if (length == 0) {
            return 0;
        }
        int count = Math.min(length, buffer.getLength() - index);
        if (count <= 0) {
            return -1;
        }
        System.arraycopy(buffer.getBuffer(), index, bytes, offset, count);
        index += count;
        return count;
    }

    @Override
    public int available() {
        return buffer.getLength() - index;
    }

}
