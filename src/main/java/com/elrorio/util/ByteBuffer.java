package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * A growable sequence of bytes with search and slicing helpers for text protocols.
 */
public class ByteBuffer {

    private byte[] bytes;
    private int length;

    public ByteBuffer() {
        bytes = new byte[64];
    }

    /**
     * Creates a buffer holding a copy of the bytes.
     */
    public ByteBuffer(byte[] bytes) {
        this.bytes = new byte[Math.max(bytes.length, 16)];
        System.arraycopy(bytes, 0, this.bytes, 0, bytes.length);
        length = bytes.length;
    }

    public ByteBuffer append(byte b) {
        ensureCapacity(length + 1);
        bytes[length++] = b;
        return this;
    }

    /**
     * Appends the character as one byte (its low eight bits).
     */
    public ByteBuffer append(char c) {
        return append((byte) c);
    }

    public ByteBuffer append(byte[] data) {
        write(data, 0, data.length);
        return this;
    }

    public ByteBuffer append(ByteBuffer buffer) {
        write(buffer.bytes, 0, buffer.length);
        return this;
    }

    public ByteBuffer append(String s, String charset) throws UnsupportedEncodingException {
        return append(s.getBytes(charset));
    }

    public void write(byte[] data, int offset, int count) {
        Assert.isValidArray(data, offset, count);
        ensureCapacity(length + count);
        System.arraycopy(data, offset, bytes, length, count);
        length += count;
    }

    public int length() {
        return length;
    }

    /**
     * @return a new buffer holding the bytes from the index to the end
     */
    public ByteBuffer getBuffer(int from) {
        return getBuffer(from, length);
    }

    /**
     * @return a new buffer holding the bytes from <code>from</code> (included) to <code>to</code> (excluded)
     */
    public ByteBuffer getBuffer(int from, int to) {
        if (from < 0 || to > length || from > to) {
            throw new IndexOutOfBoundsException();
        }
        byte[] slice = new byte[to - from];
        System.arraycopy(bytes, from, slice, 0, slice.length);
        return new ByteBuffer(slice);
    }

    public int indexOf(byte b) {
        for (int i = 0; i < length; i++) {
            if (bytes[i] == b) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the index of the first occurrence of the sequence, or -1
     */
    public int indexOf(byte[] sequence) {
        return indexOf(sequence, 0);
    }

    /**
     * @return the index of the first occurrence of the sequence at or after <code>from</code>, or -1
     */
    public int indexOf(byte[] sequence, int from) {
        for (int i = Math.max(from, 0); i <= length - sequence.length; i++) {
            if (regionMatches(i, sequence)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String s, String charset) throws UnsupportedEncodingException {
        return indexOf(s.getBytes(charset));
    }

    public boolean startsWith(String s, String charset) throws UnsupportedEncodingException {
        byte[] prefix = s.getBytes(charset);
        return prefix.length <= length && regionMatches(0, prefix);
    }

    public byte[] toByteArray() {
        byte[] copy = new byte[length];
        System.arraycopy(bytes, 0, copy, 0, length);
        return copy;
    }

    /**
     * @return the bytes as text in the platform encoding
     */
    @Override
    public String toString() {
        return new String(bytes, 0, length);
    }

    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(bytes, 0, length, charset);
    }

    boolean regionMatches(int offset, byte[] sequence) {
        if (offset + sequence.length > length) {
            return false;
        }
        for (int i = 0; i < sequence.length; i++) {
            if (bytes[offset + i] != sequence[i]) {
                return false;
            }
        }
        return true;
    }

    byte byteAt(int index) {
        return bytes[index];
    }

    private void ensureCapacity(int capacity) {
        if (capacity > bytes.length) {
            byte[] grown = new byte[Math.max(capacity, bytes.length * 2)];
            System.arraycopy(bytes, 0, grown, 0, length);
            bytes = grown;
        }
    }

}
