/*
 * Keeps a running sum of byte values taken as unsigned, so a byte of −1 adds 255; reset sets the
 * sum back to zero.
 */
package com.elrorio.util.tar;

public class Checksum implements java.util.zip.Checksum {

    private long value;

    public void update(int b) {
        value += (b & 0xFF);
    }

    public void update(byte[] b, int off, int len) {
        for (int i = 0; i < len; i++) { value += (b[off + i] & 0xFF); }
    }

    public long getValue() {
        return value;
    }

    public void reset() {
        value = 0;
    }

}
