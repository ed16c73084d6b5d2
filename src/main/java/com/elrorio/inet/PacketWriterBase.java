package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Common state of the SSH binary packet writer and reader: the packet buffer, the compression codec,
 * the cipher and MAC in use, the packet sequence numbers (sent and received) and the byte counts.
 */
public abstract class PacketWriterBase {

    private static final int INITIAL_BUFFER_SIZE = 1024;
    private static final long LAST_SEQUENCE = 0xFFFFFFFFL;

    protected byte[] buffer = new byte[INITIAL_BUFFER_SIZE];
    protected AbstractCodec codec;
    protected Cipher cipher;
    protected Mac mac;

    /** Sequence numbers of the packets sent. */
    protected final Sequence sequence = new Sequence(0L, LAST_SEQUENCE);
    /** Sequence numbers of the packets received. */
    protected final PacketCounter clock = new PacketCounter();

    protected long bytesRead;
    protected long bytesWritten;

    public synchronized void setCodec(AbstractCodec codec) {
        Assert.notNull(codec);
        this.codec = codec;
    }

    public synchronized void setCipher(Cipher cipher) {
        Assert.notNull(cipher);
        this.cipher = cipher;
    }

    public synchronized void setMac(Mac mac) {
        Assert.notNull(mac);
        this.mac = mac;
    }

    public synchronized long getBytesRead() {
        return bytesRead;
    }

    public synchronized long getBytesWritten() {
        return bytesWritten;
    }

    /**
     * Makes the buffer hold at least the given number of bytes (its content is kept).
     */
    protected void ensureCapacity(int size) {
        if (buffer.length < size) {
            byte[] larger = new byte[Math.max(size, buffer.length * 2)];
            System.arraycopy(buffer, 0, larger, 0, buffer.length);
            buffer = larger;
        }
    }

    protected void reserve(int size) {
        ensureCapacity(size);
    }

    /**
     * Starts the MAC of a packet with its sequence number (uint32), as the MAC covers it.
     */
    protected void updateMacSequence(long sequenceNumber) {
        mac.update((byte) (sequenceNumber >>> 24));
        mac.update((byte) (sequenceNumber >>> 16));
        mac.update((byte) (sequenceNumber >>> 8));
        mac.update((byte) sequenceNumber);
    }

    /**
     * Starts the MAC of a received packet with the packet's sequence number.
     */
    protected void setTimestamp(long sequenceNumber) {
        updateMacSequence(sequenceNumber);
    }

    /**
     * Counts the packets received: each call gives the sequence number of the next one.
     */
    protected static class PacketCounter {
        private final Sequence numbers = new Sequence(0L, LAST_SEQUENCE);

        public long currentTime() {
            return numbers.nextValue();
        }
    }
}
