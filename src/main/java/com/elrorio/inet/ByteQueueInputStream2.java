/*
 * An in-memory blocking input stream that writers fill by appending byte arrays and readers drain
 * in order. The queued arrays, the read position in the first array and the closed flag are all
 * guarded by this object's monitor. Readers wait until data arrives or the stream is closed. A
 * closed stream still hands out any bytes already queued, and reads return -1 only once the queue
 * is empty.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Input stream that reads from a queue of appended byte chunks.
 */
public class ByteQueueInputStream2 extends InputStream {

    /**
     * Holds arrays in arrival order, and only the first one is partly consumed. The arrays are
     * stored by reference, so changes the caller makes after append show up in later reads.
     */
    private final List chunks = new LinkedList();

    /**
     * Index of the next unread byte in the first queued array; it is reset to 0 each time that
     * array is used up and removed.
     */
    private int readOffset;

    /**
     * Once set it is never cleared, so append ignores new data and waiting readers stop blocking.
     */
    private boolean closed;

    public synchronized void append(byte[] data) {
        Assert.notNull(data);

        // Skipping empty arrays keeps every queued array non-empty, so a non-empty queue always
        // has at least one unread byte at readOffset.
        if (closed || data.length == 0) return;

        chunks.add(data);
        // Wakes readers blocked in awaitData.
        notifyAll();
    }

    public synchronized int available() {
        int available2 = 0;
        int n = chunks.size();
        for (int i = 0; i < n; i++) {
            byte[] chunk = (byte[])chunks.get(i);
            // The first array counts only its unread tail: with arrays of 10 and 4 bytes and
            // readOffset 3, the result is 7 + 4 = 11.
            available2 += (i == 0 ? chunk.length - readOffset : chunk.length);
        }
        return available2;
    }

    public synchronized int read() {
        if (!awaitData()) return -1;

        int result = ((byte[])chunks.get(0))[readOffset++];
        // Masking turns the signed byte into 0..255, so a stored -1 is returned as 255 and is not
        // mistaken for end of stream.
        result = result & 0xff;

        discardConsumed();
        return result;
    }

    public synchronized int read(byte[] buf, int off, int size) {
        Assert.isValidArray(buf, off, size);

        if (!awaitData()) return -1;

        byte[] chunk = (byte[])chunks.get(0);
        int leftInChunk = chunk.length - readOffset;
        // Copies only from the first array, so a call can return fewer bytes than asked even with
        // more arrays queued: asking for 100 with 6 left in the first array returns 6.
        int copy = size > leftInChunk ? leftInChunk : size;
        System.arraycopy(chunk, readOffset, buf, off, copy);
        readOffset += copy;

        discardConsumed();

        return copy;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    /**
     * Only called right after a read, when the queue is known to be non-empty; it drops the first
     * array once every byte has been read.
     */
    private void discardConsumed() {
        byte[] chunk = (byte[])chunks.get(0);
        if (readOffset >= chunk.length) {
            chunks.remove(0);
            readOffset = 0;
        }
    }

    private boolean awaitData() {
        // Waits in a loop so a wakeup with nothing queued waits again; an exception thrown by wait
        // is swallowed and the loop continues.
        while (!closed && chunks.size() == 0) {
            try {
                wait();
            }
            catch (Exception ignored) {
            }
        }
        // Returns true whenever bytes remain, even after close, so queued data can still be read.
        return chunks.size() > 0;
    }
}
