package com.elrorio.inet;

/**
 * SSH compression "none": the payload passes unchanged.
 */
public class PassThroughCipher extends AbstractCodec {

    public PassThroughCipher() {
        super("none");
    }

    public byte[] transform(byte[] origin) {
        return origin;
    }

    public byte[] transformRange(byte[] origin, int pos, int len) {
        byte[] copy = new byte[len];
        System.arraycopy(origin, pos, copy, 0, len);
        return copy;
    }
}
