package com.elrorio.util;

import java.io.OutputStream;

/**
 * Writes into a {@link Buffer} at a movable index, growing its length as needed.
 */
public class BufferOutputStream extends OutputStream {

    private final Buffer buffer;
    private int index;

    public BufferOutputStream(Buffer buffer) {
        Assert.notNull(buffer);
        this.buffer = buffer;
    }

    /**
     * Moves the writing position.
     *
     * @param index the index of the next byte written
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Moves the writing position to the start of the buffer.
     */
    public void reset() {
        index = 0;
    }

    @Override
    public void write(int b) {
        if (index >= buffer.getLength()) {
            buffer.setLength(index + 1);
        }
        buffer.getBuffer()[index++] = (byte) b;
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        Assert.isValidArray(bytes, offset, length);
        if (index + length > buffer.getLength()) {
            buffer.setLength(index + length);
        }
        System.arraycopy(bytes, offset, buffer.getBuffer(), index, length);
        index += length;
    }

}
