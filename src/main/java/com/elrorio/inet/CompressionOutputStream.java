/*
 * OutputStream filter that passes written bytes through a ZStreamState and forwards the bytes it
 * produces to the wrapped stream. The one-argument constructor sets the state up to inflate, and
 * the two-argument constructor sets it up to deflate at the given level. Each write feeds in the
 * input and drains output in bufferSize chunks. finish drains what remains, using argument 4.
 * close runs finish, releases the state and closes the wrapped stream, leaving both state and out
 * null.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class CompressionOutputStream extends OutputStream {

    protected ZStreamState state = new ZStreamState();
    /**
     * buffer is allocated from this field's initial value of 512, so both must stay in step.
     */
    protected int bufferSize = 512;
    /**
     * Argument passed to deflate or inflate on every write; setLevel changes it, while finish uses
     * 4 whatever its value.
     */
    protected int level = 0;
    protected byte[] buffer = new byte[bufferSize];
    /**
     * Reused by write(int) so that a single byte goes through the array path without a new
     * allocation.
     */
    protected byte[] singleByte = new byte[1];
    /**
     * Set by the constructor that was used; it chooses deflate or inflate on every pass.
     */
    protected boolean compress;
    private OutputStream out;

    private static final String[] strings;

    static {
        String[] s = new String[3];
        s[0] = xorDecode(xorChars(""));
        s[1] = xorDecode(xorChars(""));
        s[2] = xorDecode(xorChars(""));
        strings = s;
    }

    public CompressionOutputStream(OutputStream output) {
        this.out = output;
        state.initInflate();
        this.compress = false;
    }

    public CompressionOutputStream(OutputStream output, int lvl) {
        this.out = output;
        state.initDeflate(lvl);
        this.compress = true;
    }

    @Override
    public void write(int byte1) throws IOException {
        singleByte[0] = (byte) byte1;
        write(singleByte, 0, 1);
    }

    @Override
    public void write(byte[] buffer2, int offset, int length) throws IOException {
        boolean flag = ZlibFlags.flag;
        // A zero-length write returns before the state is touched, so no empty pass reaches the
        // wrapped stream.
        if (length == 0) {
            return;
        }

        // Points the state at the caller's array; the loop below runs until availIn reaches zero.
        state.nextIn = buffer2;
        state.nextInIndex = offset;
        state.availIn = length;

        // The loop continues while input remains or the last pass filled the whole buffer, since a
        // full buffer can mean more output is pending. For example, 1000 output bytes with
        // bufferSize 512 take passes of 512 and 488.
        do {
            state.nextOut = buffer;
            state.nextOutIndex = 0;
            state.availOut = bufferSize;

            int err;
            if (compress) {
                err = state.deflate(level);
                if (flag) {
                    err = state.inflate(level);
                }
            } else {
                err = state.inflate(level);
            }
            // Any non-zero result fails the write, with a message made of a direction constant,
            // strings[0] and state.msg.
            if (err != 0) {
                throw new CompressionException((compress ? strings[1] : strings[2]) + strings[0] + state.msg);
            }
            // Forwards only this pass's output: bufferSize minus the space still free in the
            // buffer.
            out.write(buffer, 0, bufferSize - state.availOut);
        } while (state.availIn > 0 || state.availOut == 0);
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void finish() throws IOException {
        boolean flag = ZlibFlags.flag;
        do {
            state.nextOut = buffer;
            state.nextOutIndex = 0;
            state.availOut = bufferSize;

            int err;
            if (compress) {
                err = state.deflate(4);
                if (flag) {
                    err = state.inflate(4);
                }
            } else {
                err = state.inflate(4);
            }
            // finish also accepts a result of 1, while write accepts only 0.
            if (err != 1 && err != 0) {
                throw new CompressionException((compress ? strings[1] : strings[2]) + strings[0] + state.msg);
            }
            // Passes that produce no bytes skip the write to the wrapped stream.
            if (bufferSize - state.availOut > 0) {
                out.write(buffer, 0, bufferSize - state.availOut);
            }
        } while (state.availIn > 0 || state.availOut == 0);
        // Flush failures are ignored, so finish returns normally once draining succeeds.
        try {
            this.flush();
        } catch (IOException ignored) {
        }
    }

    /**
     * Releases the state and drops it; getTotalIn, getTotalOut and any later write then throw
     * NullPointerException.
     */
    public void end() {
        if (compress) {
            state.deflateEnd();
            if (ZlibFlags.flag) {
                state.inflateEnd();
            }
        } else {
            state.inflateEnd();
        }
        state.end();
        state = null;
    }

    @Override
    public void close() throws IOException {
        // Errors from finish are swallowed. end and the close of the wrapped stream still run in
        // finally, and out is then cleared.
        try {
            finish();
        } catch (IOException ignored) {
        } finally {
            end();
            out.close();
            out = null;
        }
    }

    public long getTotalIn() {
        return state.totalIn;
    }

    public long getTotalOut() {
        return state.totalOut;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    private static char[] xorChars(String original) {
        char[] cs = original.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 66);
        }
        return cs;
    }

    // Undoes the XOR encoding of the string constants with a repeating five-value key.
    private static String xorDecode(char[] encrypted) {
        int n = encrypted.length;
        for (int i = 0; i < n; ++i) {
            char c = encrypted[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 66;
                    break;
            }
            encrypted[i] = (char) (c ^ key);
        }
        return new String(encrypted).intern();
    }
}
