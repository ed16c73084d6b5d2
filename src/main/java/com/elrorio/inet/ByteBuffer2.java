/*
 * Contract for a byte accumulator: append single bytes, whole arrays or slices, report the size,
 * export the bytes and reset.
 */
package com.elrorio.inet;

public interface ByteBuffer2 {
  public int size();
  public void write(byte value);
  public void write(byte[] value);
  public void write(byte[] buffer, int offset, int length);
  public byte[] toByteArray();
  public void clear();
}
