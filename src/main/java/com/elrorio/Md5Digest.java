/*
 * Computes a 16-byte digest in streaming form. Written bytes go into a MessageBuffer that feeds
 * the shared Md5State. toByteArray finishes the buffer, writes the state's four 32-bit words
 * little-endian, and then resets both buffer and state, so the object can hash the next message.
 * update, digest, transform and transformRange are aliases over write and toByteArray.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.EndianBits;
import com.elrorio.util.LittleEndianBits;

public final class Md5Digest implements ByteStream, Digest {
    private static final int digestLength = 16;
    private static final EndianBits endian = new LittleEndianBits();
    private Md5State state;
    private MessageBuffer buffer;
    public static int counter = 0;

    public Md5Digest(Md5State state) {
        Assert.notNull(state);
        this.state = state;
        // The buffer is built on the same state object, so the block processing it does updates
        // the words read in toByteArray.
        this.buffer = new MessageBuffer(this.state);
    }

    public Md5Digest() {
        this(new DefaultMd5State());
    }

    public int size() {
        return digestLength;
    }

    public void reset() {
        buffer.reset();
        state.reset();
    }

    public void write(byte data) {
        buffer.write(data);
    }

    public void write(byte[] data) {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) {
        buffer.write(data, offset, length);
    }

    public byte[] toByteArray() {
        // Finishing flushes any buffered tail into the state before the words are read.
        buffer.finish();
        byte[] digest = new byte[digestLength];
        endian.putInt(state.getWord0(), digest, 0);
        endian.putInt(state.getWord1(), digest, 4);
        endian.putInt(state.getWord2(), digest, 8);
        endian.putInt(state.getWord3(), digest, 12);
        // Resets after output, so the next write starts a new message.
        reset();
        return digest;
    }

    public void update(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    public byte[] digest() {
        return toByteArray();
    }

    public byte[] transform(byte[] data) {
        return this.transformRange(data, 0, data.length);
    }

    public byte[] transformRange(byte[] data, int offset, int length) {
        write(data, offset, length);
        return toByteArray();
    }
}
