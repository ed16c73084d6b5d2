package com.elrorio.inet.session;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes big-endian numbers, strings and byte arrays to an output stream;
 * the counterpart of {@link DataReader2}.
 */
public class Config {

  private final OutputStream output;
  private final String charset;

  public Config(final OutputStream output) {
    this(output, "UTF-8");
  }

  public Config(final OutputStream output, final String charset) {
    Assert.notNull(output);
    Assert.notNull(charset);
    this.output = output;
    this.charset = charset;
  }

  public void writeByte(final int value) throws IOException {
    output.write(value & 0xff);
  }

  public void writeBoolean(final boolean value) throws IOException {
    writeByte(value ? 1 : 0);
  }

  public void writeUnsignedInt(final long value) throws IOException {
    output.write((int) (value >>> 24) & 0xff);
    output.write((int) (value >>> 16) & 0xff);
    output.write((int) (value >>> 8) & 0xff);
    output.write((int) value & 0xff);
  }

  public void writeBytes(final byte[] data) throws IOException {
    Assert.notNull(data);
    writeUnsignedInt(data.length);
    output.write(data);
  }

  public void writeString(final String value) throws IOException {
    Assert.notNull(value);
    writeBytes(value.getBytes(charset));
  }

  public void flush() throws IOException {
    output.flush();
  }
}
