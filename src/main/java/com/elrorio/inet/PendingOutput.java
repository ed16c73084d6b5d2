package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The extended-data output of a channel (data type 1): each write is sent as
 * CHANNEL_EXTENDED_DATA.
 */
public final class PendingOutput extends OutputStream {
    private static final long DATA_TYPE = 1L;

    final AbstractSession owner;
    private boolean closed;

    protected PendingOutput(AbstractSession owner) {
        Assert.notNull(owner);
        this.owner = owner;
    }

    public synchronized void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException {
        Assert.isValidArray(b, off, len);
        if (closed) {
            throw new IOException(String.valueOf(owner.getMaxPacketSize()));
        }
        byte[] data = new byte[len];
        System.arraycopy(b, off, data, 0, len);
        owner.send(new ChannelData(owner.getMaxPacketSize(), DATA_TYPE, data));
    }

    public synchronized void close() {
        closed = true;
    }
}
