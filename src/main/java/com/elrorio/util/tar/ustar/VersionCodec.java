package com.elrorio.util.tar.ustar;

import com.elrorio.util.tar.codec.StringCodec;

/**
 * Codec of the ustar version field, which fills its whole length with no terminating NUL.
 */
public class VersionCodec extends StringCodec {

    public VersionCodec(int length, String charset) {
        super(length, charset);
    }

    @Override
    protected int getDataLength() {
        return length;
    }

}
