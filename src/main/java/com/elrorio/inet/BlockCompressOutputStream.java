/*
 * An OutputStream filter that runs every written byte through a DeflateState and sends the result
 * on to the wrapped stream. It compresses when built with a level and decompresses when built
 * without one. Each write hands the caller's array to the state as input and drains output through
 * the 512-byte outBuffer until the input is used up and the buffer is no longer filled. finish
 * drains what remains using mode 4, and close runs finish, then release, then closes the wrapped
 * stream. The position field is passed to every write call as the mode argument and can be changed
 * between writes.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public class BlockCompressOutputStream extends OutputStream {
    protected DeflateState buffer = new DeflateState();
    /**
     * outBuffer is sized from bufferSize when the object is created, and both loops offer exactly
     * bufferSize bytes of it on each pass.
     */
    protected int bufferSize = 512;
    protected int position = 0;
    protected byte[] outBuffer = new byte[bufferSize];
    /**
     * Every write(int) call on this instance reuses this one-byte array, so single-byte writes
     * take the array path without allocating.
     */
    protected byte[] singleByte = new byte[1];
    protected boolean compressing;
    private OutputStream out;
    private final static String[] errorMessages;

    /**
     * With no level, the state is set up for inflation, so bytes written to this stream are
     * decompressed before they reach out.
     */
    public BlockCompressOutputStream(OutputStream out) {
        this.out = out;
        buffer.inflateInit();
        compressing = false;
    }

    /**
     * The level goes straight to deflateInit, and compressing stays true for the object's whole
     * life.
     */
    public BlockCompressOutputStream(OutputStream out, int level) {
        this.out = out;
        buffer.deflateInit(level);
        compressing = true;
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        int flag = DeflateState.breakFlag;
        // A zero length returns before the state's input pointers are changed.
        if (len == 0) {
            return;
        }
        int err;
        // The caller's array is given to the state by reference, and the loop below finishes with
        // it before write returns.
        buffer.nextIn = b;
        buffer.nextInIndex = off;
        buffer.availIn = len;
        // a completely filled output buffer means more output may be pending
        do {
            buffer.nextOut = outBuffer;
            buffer.nextOutIndex = 0;
            buffer.availOut = bufferSize;
            if (compressing) {
                err = buffer.deflate(position);
                if (flag != 0) {
                    err = buffer.inflate(position);
                }
            } else {
                err = buffer.inflate(position);
            }
            // Any nonzero result throws, with a message built from the fixed prefixes and the
            // state's own message.
            if (err != 0) {
                throw new CompressionException2((compressing ?
                        errorMessages[2] : errorMessages[1]) + errorMessages[0] + buffer.message);
            }
            // Only the bytes produced are forwarded. For example, if the state leaves availOut at
            // 412, then 512 - 412 = 100 bytes go to out.
            out.write(outBuffer, 0, bufferSize - buffer.availOut);
        } while (buffer.availIn > 0 || buffer.availOut == 0);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void finish() throws IOException {
        int flag = DeflateState.breakFlag;
        int err;
        do {
            buffer.nextOut = outBuffer;
            buffer.nextOutIndex = 0;
            buffer.availOut = bufferSize;
            if (compressing) {
                err = buffer.deflate(4);
                if (flag != 0) {
                    err = buffer.inflate(4);
                }
            } else {
                err = buffer.inflate(4);
            }
            // Unlike write, this accepts result 1 as well as 0, and any other code throws.
            if (err != 1 && err != 0) {
                throw new CompressionException2((compressing ?
                        errorMessages[2] : errorMessages[1]) + errorMessages[0] + buffer.message);
            }
            // A pass that produced nothing skips the write to out.
            if (bufferSize - buffer.availOut > 0) {
                out.write(outBuffer, 0, bufferSize - buffer.availOut);
            }
        } while (buffer.availIn > 0 || buffer.availOut == 0);
        // A flush failure is swallowed, so finish reports only errors that come from the state.
        try {
            flush();
        } catch (IOException e) {
        }
    }

    /**
     * The end call matches the init chosen by the constructor. buffer is null afterwards, so any
     * later call that uses it fails with NullPointerException.
     */
    public void release() {
        if (compressing) {
            buffer.deflateEnd();
            if (DeflateState.breakFlag != 0) {
                buffer.inflateEnd();
            }
        } else {
            buffer.inflateEnd();
        }
        buffer.free();
        buffer = null;
    }

    @Override
    public void close() throws IOException {
        // Exceptions from finish are discarded, but release and out.close still run in the finally
        // block, and out is null afterwards.
        try {
            finish();
        } catch (IOException e) {
        } finally {
            release();
            out.close();
            out = null;
        }
    }

    /**
     * Both totals are read straight from the state's counters.
     */
    public long getTotalIn() {
        return buffer.totalIn;
    }

    public long getTotalOut() {
        return buffer.totalOut;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    static {
        errorMessages = new String[] {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before xorDecode applies its own index-0
            // key.
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // decodes an obfuscated string constant
    private static String xorDecode(char[] chars) {
        // Works in place on the given array: each char is XORed with a key chosen by its index
        // modulo 5, and the result is interned so equal constants share one String.
        char[] decoded = chars;
        for (int counter = 0, count = decoded.length; counter < count; counter++) {
            int key;
            switch (counter % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 63;
                    break;
            }
            decoded[counter] ^= key;
        }

        return new String(decoded).intern();
    }
}
