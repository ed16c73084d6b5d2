/*
 * Holds written data in a MemoryBuffer until the total bytes written would pass maxMemorySize,
 * then moves to a FileBuffer and keeps using it. Every Buffer method forwards to the current
 * delegate in impl. Only the write methods first call changeImplementation, which makes the switch
 * at most once, guarded by changed. During the switch the memory buffer's bytes are read from the
 * start into the new FileBuffer, and the caller's read position is carried over.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * An adaptive buffer.
 * Represents data by the means of either memory buffer or file buffer.
 */
public class AdaptiveBuffer implements Buffer {

    /**
     * Threshold in bytes, kept above zero by the constructor. With 10, written 8 and a 3-byte
     * write, 11 > 10 switches to a file first; a 2-byte write reaches exactly 10 and stays in
     * memory.
     */
    private final int maxMemorySize;
    /**
     * Running total of bytes passed to the write methods. resetWrite does not lower it, so it can
     * differ from getWriteIndex.
     */
    private int written;

    /**
     * Current delegate: a MemoryBuffer at first, replaced once by a FileBuffer.
     */
    private Buffer impl;
    /**
     * Set once the switch is done, so the threshold is never checked again.
     */
    private boolean changed;

    private static final String sizeMessage = unmaskString(toMaskedChars(""));

    /**
     * Creates a new {@link AdaptiveBuffer} instance
     *
     * @param maxMemorySize max memory size
     */
    public AdaptiveBuffer(int maxMemorySize) {
        // Requires a threshold above zero.
        Assert.greater(maxMemorySize, 0L, sizeMessage);
        this.maxMemorySize = maxMemorySize;
        // Starts with the MemoryBuffer default array of 1024 bytes; that array grows on its own
        // and does not depend on maxMemorySize.
        this.impl = new MemoryBuffer();
    }

    /*
    * @see com.elrorio.util.buffers.Buffer#read()
    */
    public int read() throws IOException {
        return impl.read();
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#read(byte[])
     */
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#read(byte[], int, int)
     */
    public int read(byte[] bytes, int offset, int count) throws IOException {
        return impl.read(bytes, offset, count);
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#available()
     */
    public long available() {
        return impl.available();
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#getReadIndex()
     */
    public long getReadIndex() {
        return impl.getReadIndex();
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#setReadIndex(long)
     */
    public void setReadIndex(long index) {
        impl.setReadIndex(index);
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#write(int)
     */
    public void write(int b) throws IOException {
        // The check runs before the write, so the byte that crosses the threshold lands in the
        // file buffer.
        changeImplementation(1);
        impl.write(b);
        // Counted only after the delegate write returns; if it throws, the total is unchanged.
        written++;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#write(byte[])
     */
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#write(byte[], int, int)
     */
    public void write(byte[] bytes, int offset, int count) throws IOException {
        // A zero count can never cross the threshold, so an empty write never triggers the switch.
        changeImplementation(count);
        impl.write(bytes, offset, count);
        written += count;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#getWriteIndex()
     */
    public long getWriteIndex() {
        return impl.getWriteIndex();
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#resetWrite()
     */
    public void resetWrite() {
        impl.resetWrite();
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#close()
     */
    public void close() {
        impl.close();
    }

    /**
     * Runs before each write with the size about to be added, so the bytes that cross the limit
     * are written to the file and not to memory.
     */
    private void changeImplementation(int count) throws IOException {
        int offset = MemoryBuffer.eventCount;
        if (!changed && (written + count > maxMemorySize)) {
            // If the temporary file cannot be created, the IOException leaves impl and changed
            // untouched and the write fails.
            Buffer buffer = new FileBuffer();
            // store read index
            long index = getReadIndex();
            // trans data from memory to file
            impl.setReadIndex(0);
            int value;
            // The memory buffer returns -1 once its read index reaches its write index, which ends
            // the copy.
            while ((value = impl.read()) != -1) {
                buffer.write(value);
                if (offset != 0) {
                    break;
                }
            }
            // restore read index
            buffer.setReadIndex(index);
            // From here on every call goes to the file buffer.
            impl = buffer;
            changed = true;
        }
    }

    /**
     * XORs the character of a one-character string with a constant; other lengths come back
     * unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 'a';
        }
        return c;
    }

    /**
     * XORs each character in place with one of five constants picked by index modulo 5, then
     * interns the resulting string.
     */
    private static String unmaskString(char[] s) {
        int j = s.length;
        char[] c = s;
        for (int i = 0; (j = j) > i; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 23 : i % 5 == 1 ? 73 : i % 5 == 2 ? 1 : i % 5 == 3 ? 15 : 97);
        }
        return new String(c).intern();
    }
}
