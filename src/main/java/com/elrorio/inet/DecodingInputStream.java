/*
 * Input filter that inflates compressed data from a wrapped stream through a ZStreamState.
 * Compressed bytes are read in chunks of up to bufferSize into buffer, which serves as the state's
 * input, while each read call points the state's output at the caller's array. The one-argument
 * constructor uses the default inflate setup. The windowBits constructor sets explicitMode, where
 * reads go through inflateSync and then through inflate as well when ZlibFlags.debug is set. The
 * offset field is passed to every inflate call and can be changed between reads.
 */
package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class DecodingInputStream extends FilterInputStream {

    /**
     * Keeps its input position across read calls, so compressed bytes left in buffer are used
     * before the source is read again.
     */
    protected ZStreamState state = new ZStreamState();

    protected int bufferSize = 512;

    protected int offset = 0;

    protected byte[] buffer = new byte[bufferSize];

    /**
     * Reused by the one-byte read, so that read allocates nothing per call.
     */
    protected byte[] singleByte = new byte[1];

    protected boolean explicitMode;

    private InputStream source = null;

    /**
     * Set once the source returns -1; after that the source is never read again and the loop
     * relies only on input already buffered.
     */
    private boolean endOfStream = false;

    private static final String[] strings = new String[]{
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    public DecodingInputStream(InputStream sourceInputStream) {
        super(sourceInputStream);
        this.source = sourceInputStream;
        this.state.initInflate();
        this.explicitMode = false;
        // Input starts empty, so the first read call fills buffer from the source before
        // inflating.
        this.state.nextIn = this.buffer;
        this.state.nextInIndex = 0;
        this.state.availIn = 0;
    }

    public DecodingInputStream(InputStream sourceInputStream,
                               int windowBits) {
        super(sourceInputStream);
        this.source = sourceInputStream;
        this.state.initInflate(windowBits);
        this.explicitMode = true;
        this.state.nextIn = this.buffer;
        this.state.nextInIndex = 0;
        this.state.availIn = 0;
    }

    public int read()
            throws IOException {
        // Masks to the range 0 to 255, so a byte of 0xFF is returned as 255 and not confused with
        // the -1 end marker.
        if (this.read(this.singleByte, 0, 1) == -1) {
            return -1;
        }
        return this.singleByte[0] & 0xFF;
    }

    public int read(byte buf[], int off, int len)
            throws IOException {
        // Read on every call, so changing the debug flag affects later reads in explicit mode.
        boolean flush = ZlibFlags.debug;
        int result;

        // A zero-length request returns at once without reading the source or running inflate.
        if (len == 0) {
            return 0;
        }
        this.state.nextOut = buf;
        this.state.nextOutIndex = off;
        this.state.availOut = len;
        do {
            // Refills only when the previous chunk is fully used. A -1 from the source is turned
            // back into 0 so availIn never goes negative.
            if (this.state.availIn == 0 && !endOfStream) {
                this.state.nextInIndex = 0;
                this.state.availIn = this.source.read(this.buffer, 0, this.bufferSize);
                if (this.state.availIn == -1) {
                    this.state.availIn = 0;
                    endOfStream = true;
                }
            }
            if (explicitMode) {
                result = this.state.inflateSync(this.offset);
                if (flush) {
                    result = this.state.inflate(this.offset);
                }
            } else {
                result = this.state.inflate(this.offset);
            }
            // -5 after the source is exhausted means no more output can be produced
            if (endOfStream && result == -5) {
                return -1;
            }
            // 0 and 1 are the only non-error results
            if (result != 0 && result != 1) {
                // The prefix shows which mode failed, and the state's own msg text is appended
                // after strings[2].
                String prefix;
                if (explicitMode) {
                    prefix = strings[0];
                } else {
                    prefix = strings[1];
                }
                throw new CompressionException(prefix + strings[2] + this.state.msg);
            }
            // Source exhausted and nothing written in this call means end of data, even though
            // inflate returned 0 or 1.
            if (endOfStream && this.state.availOut == len) {
                return -1;
            }
        } while (this.state.availOut == len && result == 0);
        return len - this.state.availOut;
    }

    public long skip(long count)
            throws IOException {
        // Skips at most 512 bytes per call by inflating into a scratch array. The count actually
        // read is returned and can be smaller than asked, or -1 at end; for example, count 2000
        // reads up to 512 and count 100 reads up to 100.
        int bufSize = 512;
        if (count < bufSize) {
            bufSize = (int) count;
        }
        return this.read(new byte[bufSize]);
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public long getBytesRead() {
        // The state keeps these totals across all reads; this one counts compressed bytes
        // consumed, and getBytesWritten counts inflated bytes produced.
        return this.state.totalIn;
    }

    public long getBytesWritten() {
        return this.state.totalOut;
    }

    public void close()
            throws IOException {
        // Closes the wrapped source, which is the same stream the superclass was given.
        this.source.close();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'w';
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '$';
                case 1 -> 'M';
                case 2 -> '\030';
                case 3 -> '\t';
                default -> 'w';
            };
        }

        return new String(chars).intern();
    }
}
