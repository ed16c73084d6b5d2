/*
 * Variant of NumberCodec whose terminator is a zero byte then a space; on read, only the first
 * zero byte ends the digits.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.ArrayTools;

import java.io.IOException;
import java.io.OutputStream;

public class ChecksumCodec extends NumberCodec {

    public ChecksumCodec(int length) {
        super(length);
    }

    @Override
    protected void writeEOD(OutputStream dos) throws IOException {
        dos.write(0);
        dos.write(' ');
    }

    @Override
    protected int findEOD(byte[] bytes) {
        return ArrayTools.index(bytes, (byte) 0);
    }
}
