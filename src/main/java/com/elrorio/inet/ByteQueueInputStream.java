/*
 * Blocking InputStream fed by producer threads through enqueue, which queues byte arrays whole.
 * Readers consume the head chunk from readOffset onward, and the chunk is removed once drained.
 * Every public method synchronizes on the stream, and both enqueue and close call notifyAll to
 * wake readers blocked in awaitData. A read returns -1 only after close and once the queue is
 * empty, so bytes queued before close can still be read.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ByteQueueInputStream extends InputStream {
    /**
     * Queued arrays in arrival order; only the first one can be partly consumed, up to readOffset.
     */
    private final List chunks = new ArrayList();
    private boolean closed;
    private int readOffset;

    public synchronized void enqueue(byte[] data) {
        Assert.notNull(data);
        // Empty arrays are dropped, so every queued chunk has at least one byte for read to index;
        // data offered after close is discarded.
        if (closed || data.length == 0) {
            return;
        }

        chunks.add(data);
        notifyAll();
    }

    @Override
    public synchronized int available() {
        int size = 0;
        int length = chunks.size();

        for (int j = 0; j < length; j++) {
            byte[] chunk = (byte[]) chunks.get(j);
            // The head chunk counts only its unread bytes; for example, chunks of 10 and 4 bytes
            // with readOffset 3 give 7 + 4 = 11.
            size += j == 0 ? chunk.length - readOffset : chunk.length;
        }

        return size;
    }

    @Override
    public synchronized int read() {
        if (!awaitData()) {
            return -1;
        }

        int value = ((byte[]) chunks.get(0))[readOffset++] & 255;
        discardConsumedChunk();
        return value;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) {
        Assert.isValidArray(b, off, len);
        if (!awaitData()) {
            return -1;
        }

        byte[] chunk = (byte[]) chunks.get(0);
        int available = chunk.length - readOffset;
        // A read never spans chunks: with 5 bytes left in the head chunk and len 8, only 5 bytes
        // are copied and returned.
        int chunkSize = len > available ? available : len;
        System.arraycopy(chunk, readOffset, b, off, chunkSize);
        readOffset += chunkSize;
        discardConsumedChunk();
        return chunkSize;
    }

    @Override
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    private void discardConsumedChunk() {
        byte[] chunk = (byte[]) chunks.get(0);
        // Once the head chunk is fully read, it is removed and the offset is reset for the next
        // chunk.
        if (readOffset >= chunk.length) {
            chunks.remove(0);
            readOffset = 0;
        }
    }

    // Blocks until data is queued or the stream is closed; returns whether data is available.
    private boolean awaitData() {
        while (!closed && chunks.size() == 0) {
            try {
                // Exceptions from wait, including interrupts, are swallowed and the loop waits
                // again, so only new data or close ends the wait.
                wait();
            } catch (Exception ignore) {
            }
        }

        return chunks.size() > 0;
    }
}
