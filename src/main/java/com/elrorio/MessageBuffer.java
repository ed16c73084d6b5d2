package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.EndianBits;
import com.elrorio.util.LittleEndianBits;

/**
 * Collects the input of an MD5 computation into 64-byte blocks and pads the last one.
 */
final class MessageBuffer {

    private static final int BLOCK_LENGTH = 64;
    private static final int PAD_LENGTH = 56;
    private static final EndianBits endian = new LittleEndianBits();

    private final Md5State state;
    private final byte[] buffer = new byte[BLOCK_LENGTH];
    private final int[] words = new int[16];
    private int bufferLength;
    private long byteCount;

    public MessageBuffer(Md5State state) {
        Assert.notNull(state);
        this.state = state;
    }

    public void reset() {
        bufferLength = 0;
        byteCount = 0;
    }

    public void write(byte data) {
        buffer[bufferLength++] = data;
        byteCount++;
        if (bufferLength == BLOCK_LENGTH) {
            processBlock();
        }
    }

    public void write(byte[] data, int offset, int length) {
        Assert.isValidArray(data, offset, length);
        while (length > 0) {
            int amount = Math.min(BLOCK_LENGTH - bufferLength, length);
            System.arraycopy(data, offset, buffer, bufferLength, amount);
            bufferLength += amount;
            byteCount += amount;
            offset += amount;
            length -= amount;
            if (bufferLength == BLOCK_LENGTH) {
                processBlock();
            }
        }
    }

    /**
     * Pads the input and processes the last block(s).
     */
    public void finish() {
        long bitCount = byteCount << 3;
        buffer[bufferLength++] = (byte) 0x80;
        if (bufferLength > PAD_LENGTH) {
            while (bufferLength < BLOCK_LENGTH) {
                buffer[bufferLength++] = 0;
            }
            processBlock();
        }
        while (bufferLength < PAD_LENGTH) {
            buffer[bufferLength++] = 0;
        }
        endian.putLong(bitCount, buffer, PAD_LENGTH);
        processBlock();
    }

    private void processBlock() {
        for (int i = 0; i < words.length; i++) {
            words[i] = endian.getInt(buffer, i * 4);
        }
        state.processBlock(words);
        bufferLength = 0;
    }

}
