package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;

/**
 * Implementation of Secure Hash 1 Algorithm.
 */
public final class Sha1Digest implements ByteStream {

    public static final int DIGEST_LENGTH = 20;
    private static final EndianBits byteOrder = new BigEndianBits();
    private Sha1Engine2 engine;
    private Sha1InputBuffer buffer;

    public Sha1Digest(Sha1Engine2 engine) {
        Assert.notNull(engine);
        this.engine = engine;
        buffer = new Sha1InputBuffer(this.engine);
    }

    public Sha1Digest() {
        this(new Sha1Engine());
    }

    public int size() {
        return DIGEST_LENGTH;
    }

    /**
     * Reset this object ready for a new message
     */
    public void reset() {
        buffer.reset();
        engine.reset();
    }

    /**
     * Update with one input value
     */
    public void write(byte input) {
        buffer.update(input);
    }

    /**
     * Update with a number of input values
     */
    public void write(byte[] input) {
        write(input, 0, input.length);
    }

    /**
     * Update with a number of input values
     */
    public void write(byte[] input, int off, int len) {
        buffer.update(input, off, len);
    }

    /**
     * Complete processing of the current message and return the output digest (which is reset automatically ready for another message)
     */
    public byte[] toByteArray() {
        buffer.finish();

        byte[] digest = new byte[DIGEST_LENGTH];

        byteOrder.putInt(engine.getH0(), digest, 0);
        byteOrder.putInt(engine.getH1(), digest, 4);
        byteOrder.putInt(engine.getH2(), digest, 8);
        byteOrder.putInt(engine.getH3(), digest, 12);
        byteOrder.putInt(engine.getH4(), digest, 16);

        reset();

        return digest;
    }

    public byte[] transform(byte[] input) {
        return transformRange(input, 0, input.length);
    }

    public byte[] transformRange(byte[] input, int off, int len) {
        write(input, off, len);
        return toByteArray();
    }
}
