package com.elrorio.inet;

public final class ByteArrayCopier implements BlockTransform {

    public int getBlockSize() {
        return 8;
    }

    public void transform(byte[] src, int off, int len, byte[] dst, int dsto) {
        System.arraycopy(src, off, dst, dsto, len);
    }
}
