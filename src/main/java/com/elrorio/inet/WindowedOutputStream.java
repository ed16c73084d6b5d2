/*
 * Output stream that sends written bytes as channel data messages while staying within a
 * flow-control window. write splits data into chunks no larger than the remaining window or the
 * block size. When the window is used up, it blocks until addCredit adds more or close ends the
 * stream. close sends an end-of-file message once and wakes any blocked writer. The window count
 * and the closed flag are read and changed only inside synchronized methods.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public final class WindowedOutputStream extends OutputStream {
    /**
     * The session through which every data message and the EOF message are sent.
     */
    final AbstractSession sink;
    /**
     * Bytes that may still be sent before more credit is needed; each chunk sent lowers it and
     * addCredit raises it.
     */
    private long remaining;
    private final int blockSize;
    private boolean closed;
    private static final String message = decodeString(decodeChars(""));

    public WindowedOutputStream(AbstractSession channel, long currWindow, long blockSize) {
        this.sink = channel;
        this.remaining = currWindow;
        // Narrowed to int and used as the upper bound on each chunk's size.
        this.blockSize = (int)blockSize;
    }

    @Override
    public synchronized void close() {
        if (!this.closed) {
            // The flag is set before sending, so a second close does nothing and a failed EOF send
            // still leaves the stream closed.
            this.closed = true;

            try {
                this.sink.send(new ChannelEofMessage(this.sink.getMaxPacketSize()));
            } catch (Exception e) {
            }

            // Wakes writers waiting in awaitCredit so they see the closed flag and throw.
            this.notifyAll();
        }
    }

    @Override
    public synchronized void write(int b) throws IOException {
        // Wraps the byte in a one-element array and reuses the array write path.
        byte[] bb = new byte[]{(byte)b};
        this.write(bb);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        // Example: len 10000, remaining 6000 and blockSize 4096 send chunks of 4096 and 1904, then
        // wait for credit; with 8000 more credit, the last 4000 bytes go out as one chunk.
        for (int pos = 0; pos < len; ) {
            // Waits only when the window is fully used up; a partial window is spent first.
            if (0L == this.remaining) {
                this.awaitCredit();
            }

            int chunk = (int)this.nextChunkSize(len - pos);
            byte[] buff = this.slice(b, off, len, chunk);
            ChannelDataMessage2 out = new ChannelDataMessage2(this.sink.getMaxPacketSize(), buff);
            this.sink.send(out);
            off += chunk;
            pos += chunk;
            this.remaining -= chunk;
        }
    }

    /**
     * Reuses the caller's array only when the whole array goes out as one chunk; otherwise it
     * copies chunk bytes, starting at off, into a new array.
     */
    private byte[] slice(byte[] b, int off, int len, int chunk) {
        byte[] buff;
        if (0 != off || len != b.length || len != chunk) {
            buff = new byte[chunk];
            System.arraycopy(b, off, buff, 0, buff.length);
        } else {
            buff = b;
        }

        return buff;
    }

    /**
     * Returns the smallest of three limits: the bytes still to send, the window left and the block
     * size.
     */
    private long nextChunkSize(int size) {
        return Math.min(Math.min(size, this.remaining), (long)this.blockSize);
    }

    /**
     * Adds window credit and wakes any writer blocked in awaitCredit.
     */
    public synchronized void addCredit(long currWindow) {
        this.remaining += currWindow;
        this.notifyAll();
    }

    // Blocks until more window credit arrives or the stream is closed.
    private synchronized void awaitCredit() throws IOException {
        // The loop re-checks after every wakeup, so a notify that adds no credit waits again, and
        // an interrupt does not end the wait.
        while (0L == this.remaining && !this.closed) {
            try {
                this.wait();
            } catch (InterruptedException interruptedException) {
            }
        }

        // Closing the stream makes a waiting write fail here instead of sending.
        if (this.closed) {
            throw new IOException(message);
        }
    }

    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (1 == chars.length) {
            int first = chars[0];
            chars[0] = (char)(first ^ 115);
        }

        return chars;
    }

    // XOR-decodes an embedded string constant with a five-byte key.
    private static String decodeString(char[] chars) {
        // The same five-value key cycle by i % 5, so the sixth character reuses the first key
        // value.
        for (int i = 0; chars.length > i; i++) {
            int current = chars[i];
            int sourceId = i % 5;
            int keySeed;
            switch (sourceId) {
                case 0:
                    keySeed = 26;
                    break;
                case 1:
                    keySeed = 19;
                    break;
                case 2:
                    keySeed = 83;
                    break;
                case 3:
                    keySeed = 63;
                    break;
                default:
                    keySeed = 115;
            }

            chars[i] = (char)(current ^ keySeed);
        }

        return (new String(chars)).intern();
    }
}
