package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A zlib stream in the style of a z_stream: the caller sets the next input and output
 * ranges, runs deflate or inflate, and reads how much of each is left.
 * Flush values and result codes are zlib's (1 partial, 2 sync, 3 full, 4 finish;
 * 0 ok, 1 stream end, -2 stream error, -3 data error).
 */
public class DeflateState {

    public static int breakFlag;

    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_STREAM_ERROR = -2;
    private static final int Z_DATA_ERROR = -3;
    private static final int Z_FULL_FLUSH = 3;
    private static final int Z_FINISH = 4;

    public byte[] nextIn;
    public int nextInIndex;
    public int availIn;
    public byte[] nextOut;
    public int nextOutIndex;
    public int availOut;
    public long totalIn;
    public long totalOut;
    public String message;

    private Deflater deflater;
    private Inflater inflater;

    /**
     * Prepares the stream for inflating.
     */
    public int init() {
        return inflateInit();
    }

    /**
     * Prepares the stream for deflating at the given level (-1 for the default).
     */
    public int init(int level) {
        return deflateInit(level);
    }

    public int inflateInit() {
        inflater = new Inflater();
        return Z_OK;
    }

    public int deflateInit(int level) {
        deflater = new Deflater(level);
        return Z_OK;
    }

    public int deflate(int flush) {
        if (deflater == null) {
            return Z_STREAM_ERROR;
        }
        deflater.setInput(nextIn == null ? new byte[0] : nextIn, nextInIndex, availIn);
        if (flush == Z_FINISH) {
            deflater.finish();
        }
        int mode = flush == 0 || flush == Z_FINISH ? Deflater.NO_FLUSH
                : flush == Z_FULL_FLUSH ? Deflater.FULL_FLUSH : Deflater.SYNC_FLUSH;
        long read = deflater.getBytesRead();
        int written = deflater.deflate(nextOut, nextOutIndex, availOut, mode);
        advance((int) (deflater.getBytesRead() - read), written);
        return deflater.finished() ? Z_STREAM_END : Z_OK;
    }

    public int inflate(int flush) {
        if (inflater == null) {
            return Z_STREAM_ERROR;
        }
        inflater.setInput(nextIn == null ? new byte[0] : nextIn, nextInIndex, availIn);
        try {
            int written = inflater.inflate(nextOut, nextOutIndex, availOut);
            advance(availIn - inflater.getRemaining(), written);
        } catch (DataFormatException e) {
            message = e.getMessage();
            return Z_DATA_ERROR;
        }
        return inflater.finished() ? Z_STREAM_END : Z_OK;
    }

    public int deflateEnd() {
        if (deflater != null) {
            deflater.end();
            deflater = null;
        }
        return Z_OK;
    }

    public int inflateEnd() {
        if (inflater != null) {
            inflater.end();
            inflater = null;
        }
        return Z_OK;
    }

    /**
     * Lets go of the input and output ranges.
     */
    public void free() {
        nextIn = null;
        nextOut = null;
        message = null;
    }

    private void advance(int read, int written) {
        nextInIndex += read;
        availIn -= read;
        totalIn += read;
        nextOutIndex += written;
        availOut -= written;
        totalOut += written;
    }
}
