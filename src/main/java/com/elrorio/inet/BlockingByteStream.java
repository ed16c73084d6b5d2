/*
 * A blocking InputStream fed by update, which replaces the buffer with a new byte array and
 * records a sequence number. Every method synchronizes on the stream, so readers in waitForData
 * sleep until update or close calls notifyAll.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.ByteArrayStream;

import java.io.InputStream;

public final class BlockingByteStream extends InputStream {
    private volatile long sequence = 1;
    private ByteArrayStream buffer = new ByteArrayStream();
    private boolean closed = false;
    final AbstractSession owner;

    protected BlockingByteStream(AbstractSession owner) {
        this.owner = owner;
    }

    public long getSequence() {
        return sequence;
    }

    @Override
    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    @Override
    public synchronized int available() {
        return buffer.available();
    }

    /**
     * Any bytes not yet read are dropped, because the new array replaces the old buffer rather
     * than being appended to it.
     */
    public synchronized void update(long sequence, byte[] bytes) {
        this.sequence = sequence;
        buffer = new ByteArrayStream(bytes);
        notifyAll();
    }

    @Override
    public synchronized int read() {
        waitForData();
        return buffer.read();
    }

    @Override
    public synchronized int read(byte[] bytes, int offset, int length) {
        Assert.isValidArray(bytes, offset, length);
        waitForData();
        return buffer.read(bytes, offset, length);
    }

    protected synchronized void waitForData() {
        // The condition is checked again after every wake-up, and interrupts are swallowed, so a
        // reader leaves only when there are bytes to read or the stream is closed.
        while (available() == 0 && !closed) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
