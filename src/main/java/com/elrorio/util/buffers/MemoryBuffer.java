/*
 * Stores bytes in a growable array with separate read and write positions. Writes append at
 * writeIndex and enlarge the array when it is short. Reads consume from readIndex up to
 * writeIndex, and available is the gap between them. close drops the array, after which ensureOpen
 * makes reads and writes throw IOException. resetWrite only moves writeIndex back to zero and
 * leaves the data and readIndex as they are.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

/**
 * A memory buffer.
 * Represents data by the means of byte array.
 */
public class MemoryBuffer implements Buffer {
    /**
     * Set to null by close; ensureOpen tests for that.
     */
    private byte[] data;
    /**
     * Position of the next byte to read; setReadIndex limits it to bytes already written.
     */
    private int readIndex;
    /**
     * Count of bytes written and the position of the next write.
     */
    private int writeIndex;

    public static int eventCount;

    private static final String[] bufferMessages = {
            unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
    };

    /**
     * Creates a new {@link MemoryBuffer} instance
     *
     * @param size default size of byte array that holds data
     */
    public MemoryBuffer(int size) {
        // A negative size makes the array allocation throw NegativeArraySizeException.
        data = new byte[size];
    }

    /**
     * Creates a new {@link MemoryBuffer} instance
     */
    public MemoryBuffer() {
        this(1024);
    }

    /*
    * @see com.elrorio.util.buffers.Buffer#read()
    */
    public int read() throws IOException {
        ensureOpen();
        // The mask turns the signed byte into 0 to 255, so a stored byte -1 is returned as 255 and
        // not mistaken for the end marker.
        return available() > 0 ? data[readIndex++] & 0xFF : -1;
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
        int events = eventCount;
        ensureOpen();
        int available = (int) available();
        // Copies no more than is available; asking for 5 with 3 available copies 3 and returns 3.
        int min = Math.min(count, available);
        System.arraycopy(data, readIndex, bytes, offset, min);
        readIndex += min;
        // Gives -1 only when nothing was available; a zero count with data present returns 0.
        int result = available > 0 ? min : -1;
        if (events != 0) {
            AbstractEvent.dispatchDepth++;
        }
        return result;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#available()
     */
    public long available() {
        return writeIndex - readIndex;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#getReadIndex()
     */
    public long getReadIndex() {
        return readIndex;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#setReadIndex(long)
     */
    public void setReadIndex(long index) {
        // Only positions of bytes already written are accepted; with writeIndex 4 the range is 0
        // to 3.
        Assert.inRangeInclusive(index, 0L, writeIndex - 1, bufferMessages[1]);
        // The narrowing cast cannot lose bits, because the accepted range ends below the int
        // writeIndex.
        readIndex = (int) index;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#write(int)
     */
    public void write(int b) throws IOException {
        ensureOpen();
        if (free() == 0) {
            // Grows by the current length, doubling the array, so 1024 becomes 2048.
            reallocate(data.length);
        }
        // The cast keeps only the low 8 bits of b.
        data[writeIndex++] = (byte) b;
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
        int events = eventCount;
        ensureOpen();
        if (free() < count) {
            // Grows by exactly the shortfall: with length 1024, writeIndex 1000 and count 100,
            // free is 24 and the array becomes 1100, with no spare room for later writes.
            reallocate(count - free());
        }
        System.arraycopy(bytes, offset, data, writeIndex, count);
        writeIndex += count;
        if (AbstractEvent.dispatchDepth != 0) {
            eventCount = ++events;
        }
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#getWriteIndex()
     */
    public long getWriteIndex() {
        return writeIndex;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#resetWrite()
     */
    public void resetWrite() {
        writeIndex = 0;
    }

    /*
     * @see com.elrorio.util.buffers.Buffer#close()
     */
    public void close() {
        data = null;
    }

    private int free() {
        return data.length - writeIndex;
    }

    /**
     * Copies the whole old array, including bytes already read, so setReadIndex can move back to
     * them.
     */
    private void reallocate(int count) {
        byte[] newData = new byte[data.length + count];
        System.arraycopy(data, 0, newData, 0, data.length);
        data = newData;
    }

    private void ensureOpen() throws IOException {
        if (data == null) {
            throw new IOException(bufferMessages[0]);
        }
    }

    /**
     * XORs the character of a one-character string with a constant; other lengths come back
     * unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 51;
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
            c[i] ^= (char) (i % 5 == 0 ? 87 : i % 5 == 1 ? 78 : i % 5 == 2 ? 88 : i % 5 == 3 ? 53 : 51);
        }
        return new String(c).intern();
    }
}
