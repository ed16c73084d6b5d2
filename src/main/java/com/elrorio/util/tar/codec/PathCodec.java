/*
 * StringCodec whose value may fill the whole field, leaving no zero padding byte.
 */
package com.elrorio.util.tar.codec;

public class PathCodec extends StringCodec {

    public PathCodec(int length, String charset) {
        super(length, charset);
    }

    @Override
    protected int getDataLength() {
        return length;
    }
}
