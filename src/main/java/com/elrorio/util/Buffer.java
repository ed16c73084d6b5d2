package com.elrorio.util;

/**
 * A growable byte array with a length: the bytes from index 0 up to the length are the content.
 */
public class Buffer {

    private byte[] buffer;
    private int length;

    /**
     * Creates an empty buffer.
     *
     * @param capacity the initial capacity
     */
    public Buffer(int capacity) {
        Assert.greaterOrEqual(capacity, 0L, null);
        buffer = new byte[capacity];
    }

    /**
     * @return the underlying array; its bytes from 0 to {@link #getLength()} are the content
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public int getLength() {
        return length;
    }

    /**
     * Sets the content length, growing the array if needed.
     *
     * @param length the new length
     */
    public void setLength(int length) {
        Assert.greaterOrEqual(length, 0L, null);
        ensureCapacity(length);
        this.length = length;
    }

    /**
     * @return the number of bytes that can be added without growing the array
     */
    public int available() {
        return buffer.length - length;
    }

    /**
     * Makes room for at least <code>count</code> more bytes after the content.
     *
     * @param count the number of bytes to make room for
     */
    public void allocate(int count) {
        ensureCapacity(length + count);
    }

    public void append(byte b) {
        ensureCapacity(length + 1);
        buffer[length++] = b;
    }

    public void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int count) {
        Assert.isValidArray(bytes, offset, count);
        ensureCapacity(length + count);
        System.arraycopy(bytes, offset, buffer, length, count);
        length += count;
    }

    public boolean startsWith(byte[] prefix) {
        if (prefix.length > length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (buffer[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties the buffer.
     */
    public void reset() {
        length = 0;
    }

    /**
     * Empties the buffer.
     */
    public void clear() {
        reset();
    }

    /**
     * @return a copy of the content
     */
    public byte[] toByteArray() {
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, 0, bytes, 0, length);
        return bytes;
    }

    @Override
    public String toString() {
        return new String(buffer, 0, length);
    }

    private void ensureCapacity(int capacity) {
        if (capacity > buffer.length) {
            byte[] bytes = new byte[Math.max(capacity, buffer.length * 2)];
            System.arraycopy(buffer, 0, bytes, 0, length);
            buffer = bytes;
        }
    }

}
