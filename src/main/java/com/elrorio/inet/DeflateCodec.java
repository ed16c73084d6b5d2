/*
 * Compresses each call's input range through one reused DeflateState and writes the compressed
 * bytes to the given stream. The constructor initialises the state once and allocates a scratch
 * buffer. encode points the state's input at the caller's range and its output at that buffer,
 * runs one deflate step, and copies out what was produced. Because the state and buffer are
 * instance fields kept between calls, calls must not overlap.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class DeflateCodec implements Encoder2 {

    private final DeflateState deflater;

    private byte[] buffer;

    private static final String errorPrefix;

    static {
        errorPrefix = unscrambleString(scrambleChars(""));
    }

    public DeflateCodec(int bufferSize) {
        this.deflater = new DeflateState();
        this.deflater.init(-1);
        this.buffer = new byte[bufferSize];
    }

    public void encode(byte[] input, int offset, int count, OutputStream outputStream) throws IOException {
        ensureCapacity(count);
        this.deflater.nextIn = input;
        this.deflater.nextInIndex = offset;
        this.deflater.availIn = count;
        this.deflater.nextOut = this.buffer;
        this.deflater.nextOutIndex = 0;
        this.deflater.availOut = this.buffer.length;
        int status = this.deflater.deflate(1);
        // Any nonzero status aborts with an IOException whose message ends with the status value,
        // and nothing reaches the stream.
        if (status != 0) {
            throw new IOException(errorPrefix + status);
        }
        // Bytes produced equal the buffer length minus the space deflate left unused; for example,
        // a 200-byte buffer with 150 bytes left gives 50 bytes to write.
        int length = this.buffer.length - this.deflater.availOut;
        outputStream.write(this.buffer, 0, length);
    }

    /**
     * Grows the buffer to twice the input length only when it is smaller than that, so a 40-byte
     * input needs at least 80 bytes. The buffer never shrinks.
     */
    private void ensureCapacity(int numBytes) {
        if (this.buffer.length < numBytes * 2) {
            this.buffer = new byte[numBytes * 2];
        }
    }

    private static char[] scrambleChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            int index = 0;
            c[index] = (char) (c[index] ^ 114);
        }
        return c;
    }

    private static String unscrambleString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 99);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 55);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 84);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 27);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 114);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
