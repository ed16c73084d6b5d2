package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * SSH compression "zlib": one zlib stream per direction, each packet payload flushed
 * with a partial (sync) flush. {@link #MODE_ENCODE} compresses, {@link #MODE_DECODE} inflates.
 */
public class DeflateTransform extends AbstractCodec {
    private static final int BUFFER_SIZE = 4096;

    private final Deflater deflater = new Deflater();
    private final Inflater inflater = new Inflater();
    private final byte[] buffer = new byte[BUFFER_SIZE];

    public DeflateTransform() {
        super("zlib");
    }

    public synchronized byte[] transform(byte[] origin) throws CodecException {
        return transformRange(origin, 0, origin.length);
    }

    public synchronized byte[] transformRange(byte[] origin, int pos, int len) {
        ensureActive();
        ByteArrayOutputStream out = new ByteArrayOutputStream(len + 64);
        if (getMode() == MODE_ENCODE) {
            deflater.setInput(origin, pos, len);
            int n;
            do {
                n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
                out.write(buffer, 0, n);
            } while (n == buffer.length);
        } else {
            inflater.setInput(origin, pos, len);
            try {
                int n;
                do {
                    n = inflater.inflate(buffer);
                    out.write(buffer, 0, n);
                } while (n > 0);
            } catch (DataFormatException e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
        return out.toByteArray();
    }
}
