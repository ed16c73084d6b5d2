/*
 * Buffers bytes written to this stream and passes them to a ClosableChannel in chunks, each
 * limited by a shared ByteCounter. write fills a fixed byte array and flushes whenever it becomes
 * full. flush copies out pieces no larger than the counter's current value, lowers the counter by
 * each piece and hands it to sender.onData together with the key. When the counter is zero, flush
 * waits on the counter object until it is notified with a nonzero count, or until close sets
 * closed, in which case it ends with an IOException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Extends {@link OutputStream} to buffer data and send it through sender's {@link ClosableChannel}.
 */
public class BufferedOutput extends OutputStream {

    /**
     * Passed unchanged with every chunk to sender.onData; it is not null-checked.
     */
    private final Long key;
    /**
     * Limits how many bytes may be sent. The same object also serves as the lock and wait monitor
     * for flush and close.
     */
    private final ByteCounter channel;
    private final int bufferSize;
    private final ClosableChannel sender;
    /**
     * Pending bytes are stored from index 0 up to count.
     */
    private final byte[] buffer;
    private int count;
    /**
     * Set only by close and never cleared; awaitSpace checks it after every wake-up.
     */
    private boolean closed;
    /**
     * Message texts are built once, at class load, by the two helpers below.
     */
    private static final String[] MESSAGES = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public BufferedOutput(Long key, ByteCounter channel, long bufferSize, ClosableChannel sender) {
        this.key = key;

        Assert.notNull(channel);
        this.channel = channel;

        // Rejects zero and negative sizes before the buffer is allocated from them.
        Assert.greater(bufferSize, 0L, MESSAGES[0]);
        this.bufferSize = (int) bufferSize;

        Assert.notNull(sender);
        this.sender = sender;
        buffer = new byte[this.bufferSize];
    }

    @Override
    public synchronized void flush() throws IOException {
        // Checking, subtracting and waiting on the counter happen under its lock, so its value
        // cannot change between clampLength and subtract.
        synchronized (channel) {
            int bytesWritten = 0;

            // Example: with count 10 and a counter of 4, the first pass sends 4 bytes and drops
            // the counter to 0. The next pass then waits in awaitSpace until the counter is
            // raised.
            while (bytesWritten < count) {
                awaitSpace();

                // Only send what we can at once
                int bytesToWrite = clampLength(count - bytesWritten);
                // Each chunk gets its own array, so later writes that reuse buffer do not change
                // bytes already handed to the sender.
                byte[] bufferCopy = new byte[bytesToWrite];

                System.arraycopy(buffer, bytesWritten, bufferCopy, 0, bufferCopy.length);
                bytesWritten += bufferCopy.length;

                // Decrease counter
                channel.subtract(bufferCopy.length);

                // Send chunk of data
                sender.onData(key, bufferCopy);
            }

            // Reached only when the loop has sent every pending byte.
            count = 0;
        }
    }

    @Override
    public synchronized void write(int data) throws IOException {
        buffer[count++] = (byte) data;

        flushIfFull();
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length) throws IOException {
        // Validates the range before any copying begins.
        Assert.isValidArray(data, offset, length);

        // Example: with an 8-byte buffer, count 6 and length 5, the first pass copies 2 bytes and
        // flushes, and the second pass copies the remaining 3.
        while (length > 0) {
            // Check what we can write
            int remaining = buffer.length - count;
            // The chunk size is the smaller of the free space and the bytes still to copy.
            int currentLength = (remaining > length) ? length : remaining;

            // Add data to Sender buffer
            System.arraycopy(data, offset, buffer, count, currentLength);

            // Update
            offset += currentLength;
            length -= currentLength;
            count += currentLength;

            flushIfFull();
        }
    }

    @Override
    public synchronized void close() {
        // Close stream
        closed = true;

        // Wakes any flush waiting in awaitSpace so that it sees closed and throws. Pending bytes
        // are not flushed here.
        synchronized (channel) {
            // Unlock if waiting
            channel.notifyAll();
        }
    }

    /**
     * A partially filled buffer is sent only by an explicit flush.
     */
    private void flushIfFull() throws IOException {
        if (count == buffer.length) {
            flush();
        }
    }

    /**
     * The condition is re-checked after every wake-up. Any exception from wait, including
     * InterruptedException, is ignored and waiting continues.
     */
    private void awaitSpace() throws IOException {
        // Wait for counter to be written
        while ((!closed) && (channel.getCount() == 0)) {
            try {
                channel.wait();
            } catch (Exception e) {
            }
        }

        // A closed stream throws even if the counter has become nonzero.
        if (closed) {
            throw new IOException(MESSAGES[1]);
        }
    }

    private int clampLength(int length) {
        // Example: with 10 pending bytes, a counter of 4 and bufferSize 8, the chunk length is 4.
        length = Math.min(length, Math.min(channel.getCount(), bufferSize));

        return length;
    }

    /**
     * Converts an obfuscated String into a char[].
     * @param encrypted the obfuscated value.
     * @return the characters to decode.
     */
    private static char[] toXorChars(String encrypted) {
        // Returns the input's characters unchanged, except that a one-character input is first
        // XORed with the value the decoder uses at positions 4, 9 and so on.
        char[] charArray = encrypted.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char) ((int) charArray[0] ^ 11);
        }

        return charArray;
    }

    /**
     * Converts a char[] into a String.
     * @param encrypted the obfuscated value.
     * @return the unobfuscated String.
     */
    private static String xorDecode(char[] encrypted) {
        // Works in place on the array it is given; no copy is made.
        char[] charArray = encrypted;
        int length = charArray.length;

        for (int i = 0; i < length; i++) {
            int pad;
            // The key repeats every five positions; for example, index 7 uses the case 2 value.
            switch (i % 5) {
                case 0:
                    pad = 45;
                    break;
                case 1:
                    pad = 23;
                    break;
                case 2:
                    pad = 1;
                    break;
                case 3:
                    pad = 110;
                    break;
                default:
                    pad = 11;
                    break;
            }

            charArray[i] = (char) ((int) charArray[i] ^ pad);
        }
        String decrypted = new String(charArray);

        // Interning returns the pooled instance, so equal results share one String object.
        return decrypted.intern();
    }

}
