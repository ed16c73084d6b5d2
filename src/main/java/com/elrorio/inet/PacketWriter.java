package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Sends a channel's data in CHANNEL_DATA messages of at most the given size.
 */
public class PacketWriter {
    final AbstractSession session;
    private final int packetSize;

    public PacketWriter(AbstractSession session, long packetSize) {
        Assert.notNull(session);
        this.session = session;
        this.packetSize = (int) Math.max(1L, Math.min(packetSize, Integer.MAX_VALUE));
    }

    public void write(byte[] data, int offset, int length) throws IOException {
        Assert.isValidArray(data, offset, length);
        for (int sent = 0; sent < length;) {
            int chunk = Math.min(packetSize, length - sent);
            byte[] part = new byte[chunk];
            System.arraycopy(data, offset + sent, part, 0, chunk);
            session.send(new ChannelDataMessage2(session.getMaxPacketSize(), part));
            sent += chunk;
        }
    }
}
