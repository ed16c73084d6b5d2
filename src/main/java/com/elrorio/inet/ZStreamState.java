package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A zlib stream in the style of the zlib C interface, over java.util.zip: the caller sets
 * the input and output windows, each call moves them on and returns a zlib result code.
 */
public class ZStreamState {
    public static final int Z_OK = 0;
    public static final int Z_STREAM_END = 1;
    public static final int Z_STREAM_ERROR = -2;
    public static final int Z_DATA_ERROR = -3;
    public static final int Z_BUF_ERROR = -5;

    public static final int Z_NO_FLUSH = 0;
    public static final int Z_SYNC_FLUSH = 2;
    public static final int Z_FULL_FLUSH = 3;
    public static final int Z_FINISH = 4;

    private static final int MAX_WINDOW_BITS = 15;
    private static final byte[] SYNC_MARKER = {0, 0, (byte) 0xff, (byte) 0xff};

    public byte[] nextIn;
    public int nextInIndex;
    public int availIn;
    public byte[] nextOut;
    public int nextOutIndex;
    public int availOut;
    public long totalIn;
    public long totalOut;
    public String msg;

    private Deflater deflater;
    private Inflater inflater;
    private boolean raw;

    public int initInflate() {
        return initInflate(MAX_WINDOW_BITS);
    }

    /** A negative window size reads a raw deflate stream without the zlib header, as in zlib. */
    public int initInflate(int windowBits) {
        raw = windowBits < 0;
        inflater = new Inflater(raw);
        msg = null;
        return Z_OK;
    }

    public int initDeflate(int level) {
        deflater = new Deflater(level);
        msg = null;
        return Z_OK;
    }

    public int deflate(int flush) {
        if (deflater == null) {
            msg = "deflate";
            return Z_STREAM_ERROR;
        }
        int given = availIn;
        long readBefore = deflater.getBytesRead();
        if (given > 0) {
            deflater.setInput(nextIn, nextInIndex, given);
        }
        if (flush == Z_FINISH) {
            deflater.finish();
        }
        int mode = flush == Z_SYNC_FLUSH ? Deflater.SYNC_FLUSH
                : flush == Z_FULL_FLUSH ? Deflater.FULL_FLUSH : Deflater.NO_FLUSH;
        int produced = deflater.deflate(nextOut, nextOutIndex, availOut, mode);
        int consumed = (int) (deflater.getBytesRead() - readBefore);
        advance(consumed, produced);
        if (deflater.finished()) {
            return Z_STREAM_END;
        }
        return consumed == 0 && produced == 0 ? Z_BUF_ERROR : Z_OK;
    }

    public int inflate(int flush) {
        if (inflater == null) {
            msg = "inflate";
            return Z_STREAM_ERROR;
        }
        int given = availIn;
        if (given > 0) {
            inflater.setInput(nextIn, nextInIndex, given);
        }
        int produced;
        try {
            produced = inflater.inflate(nextOut, nextOutIndex, availOut);
        } catch (DataFormatException e) {
            msg = e.getMessage();
            return Z_DATA_ERROR;
        }
        int consumed = given > 0 ? given - inflater.getRemaining() : 0;
        advance(consumed, produced);
        if (inflater.finished()) {
            return Z_STREAM_END;
        }
        if (inflater.needsDictionary()) {
            msg = "dictionary";
            return Z_DATA_ERROR;
        }
        return consumed == 0 && produced == 0 ? Z_BUF_ERROR : Z_OK;
    }

    /**
     * Skips input up to and including the next full flush point (00 00 FF FF) and starts
     * decompressing anew after it; without one, keeps only the last bytes that may begin it.
     */
    public int inflateSync(int flush) {
        if (inflater == null) {
            msg = "inflate";
            return Z_STREAM_ERROR;
        }
        if (availIn == 0) {
            return Z_BUF_ERROR;
        }
        for (int i = 0; i + SYNC_MARKER.length <= availIn; i++) {
            int at = nextInIndex + i;
            if (nextIn[at] == SYNC_MARKER[0] && nextIn[at + 1] == SYNC_MARKER[1]
                    && nextIn[at + 2] == SYNC_MARKER[2] && nextIn[at + 3] == SYNC_MARKER[3]) {
                advance(i + SYNC_MARKER.length, 0);
                inflater.reset();
                return Z_OK;
            }
        }
        int keep = Math.min(availIn, SYNC_MARKER.length - 1);
        advance(availIn - keep, 0);
        msg = "sync";
        return Z_DATA_ERROR;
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

    /** Releases both directions and the windows. */
    public void end() {
        deflateEnd();
        inflateEnd();
        nextIn = null;
        nextOut = null;
    }

    private void advance(int consumed, int produced) {
        nextInIndex += consumed;
        availIn -= consumed;
        totalIn += consumed;
        nextOutIndex += produced;
        availOut -= produced;
        totalOut += produced;
    }
}
