/*
 * Declares a byte sink contract: write single bytes, whole arrays or ranges, report size, reset,
 * copy out, and transform arrays or ranges.
 */
package com.elrorio;

public interface ByteStream {
    public int size();

    public void reset();

    public void write(byte b);

    public void write(byte[] b);

    public void write(byte[] b, int off, int len);

    public byte[] toByteArray();

    public byte[] transform(byte[] b);

    public byte[] transformRange(byte[] b, int offset, int length);
}
