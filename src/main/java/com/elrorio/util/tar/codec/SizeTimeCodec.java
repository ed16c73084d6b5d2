/*
 * NumberCodec ended by a single space, so the text may use length - 1 bytes: for length 12, 11
 * characters plus the space fill it.
 */
package com.elrorio.util.tar.codec;

import java.io.IOException;
import java.io.OutputStream;

public class SizeTimeCodec extends NumberCodec {

    public SizeTimeCodec(int length) {
        super(length);
    }

    @Override
    protected void writeEOD(OutputStream dos) throws IOException {
        dos.write(' ');
    }

    @Override
    protected long getDataLength() {
        return length - 1;
    }
}
