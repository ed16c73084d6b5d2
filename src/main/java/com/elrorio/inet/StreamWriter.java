package com.elrorio.inet;

import java.io.OutputStream;

/**
 * Wraps OutputStream with Encoder implementation and write data
 * to the stream in the plain, raw format.
 */
public final class StreamWriter implements Encoder2 {

  /**
   * Writes plain data to the stream
   * @param array source array
   * @param pos position to start from
   * @param len data len to write
   * @param stream stream to write to
   */
  public void encode(byte[] array, int pos, int len, OutputStream stream) {
    try {
      stream.write(array, pos, len);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
