/*
 * Decodes big-endian values from a byte stream, throwing EOFException whenever the stream ends
 * before a value is complete. Length-prefixed fields start with a four-byte unsigned count.
 * Strings, comma-separated string arrays and big integers are all built on that byte-array form. A
 * reader made from a byte array closes its stream in close, while one given a caller's stream
 * closes it only if asked to.
 */
package com.elrorio.inet.session;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Reads big-endian numbers, strings and byte arrays from an input stream.
 */
public class DataReader2 {

  private final InputStream input;
  private final boolean closeInput;

  public DataReader2(final byte[] data) {
    this(new ByteArrayInputStream(data), true);
  }

  public DataReader2(final InputStream input, final boolean closeInput) {
    Assert.notNull(input);
    this.input = input;
    this.closeInput = closeInput;
  }

  public void close() {
    if (closeInput) {
      try {
        input.close();
      } catch (IOException e) {
      }
    }
  }

  public boolean readBoolean() throws IOException {
    // Any nonzero byte counts as true.
    return (readUnsignedByte() > 0);
  }

  public int readUnsignedByte() throws IOException {
    final int b = input.read();
    if (b < 0)
      throw new EOFException();
    return b;
  }

  public long readUnsignedInt() throws IOException {
    // Masking with 0xFFFFFFFFL undoes sign extension, so an int of -1 becomes 4294967295.
    return (readInt() & 0xFFFFFFFFL);
  }

  /**
   * The operands are evaluated left to right, so the first byte lands in the top eight bits. For
   * example, the bytes 00 00 01 02 give 258.
   */
  public int readInt() throws IOException {
    return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8)
        | (readUnsignedByte() << 0);
  }

  public BigInteger readSignedBigInteger() throws IOException {
    // Returns the absolute value of the signed eight-byte value, so eight 0xFF bytes (-1) yield 1.
    return BigInteger.valueOf(readLong()).abs();
  }

  public long readLong() throws IOException {
    return ((long) readUnsignedByte() << 56) | ((long) readUnsignedByte() << 48)
        | ((long) readUnsignedByte() << 40) | ((long) readUnsignedByte() << 32)
        | ((long) readUnsignedByte() << 24) | ((long) readUnsignedByte() << 16)
        | ((long) readUnsignedByte() << 8) | ((long) readUnsignedByte() << 0);
  }

  public String readString() throws IOException {
    // The bytes are decoded with the platform default charset.
    return new String(readBytes());
  }

  public byte[] readBytes() throws IOException {
    // A length above Integer.MAX_VALUE is rejected. The buffer starts at no more than 8192 bytes
    // and grows only as data arrives, so a large claimed length is not allocated all at once.
    final long length = readUnsignedInt();
    if (length > Integer.MAX_VALUE)
      throw new IOException("Invalid data length: " + length);
    final int size = (int) length;
    byte[] data = new byte[Math.min(size, 8192)];
    int count = 0;
    while (count < size) {
      if (count == data.length)
        data = Arrays.copyOf(data, (int) Math.min(2L * data.length, size));
      final int read = input.read(data, count, data.length - count);
      if (read < 0)
        throw new EOFException();
      count += read;
    }
    return data;
  }

  public BigInteger readBigInteger() throws IOException {
    final BigInteger result = new BigInteger(readBytes());
    return result;
  }

  public String[] readStringArray() throws IOException {
    // StringTokenizer skips empty items between commas, so "a,,b" gives two elements.
    final StringTokenizer tokenizer = new StringTokenizer(readString(), ",");
    final String[] result = new String[tokenizer.countTokens()];
    for (int i = 0; i < result.length; i++)
      result[i] = tokenizer.nextToken();
    return result;
  }

  public String readLine() throws IOException {
    final StringBuffer buffer = new StringBuffer();
    int ch = ' ';

    while (true) {
      // Carriage returns are dropped and newlines before any text are skipped, so the result is
      // the next non-empty line. If the stream ends first, readUnsignedByte throws EOFException
      // and no partial line is returned.
      ch = readUnsignedByte();

      if (ch == '\r') {
        continue;
      }
      if (ch == '\n' && buffer.length() > 0) {
        break;
      }
      if (ch == '\n' && buffer.length() == 0) {
        continue;
      }
      buffer.append((char) ch);
    }

    return (buffer.length() > 0) ? buffer.toString() : null;
  }

  public void readFully(final byte[] output) throws IOException {
    readFully(output, 0, output.length);
  }
  
  /**
   * Loops because a single read may return fewer bytes than asked for. A zero length reads
   * nothing.
   */
  public void readFully(final byte[] output, final int offset, final int length) throws IOException {
    int number = 0;
    while (number < length) {
      final int read = input.read(output, offset + number, length - number);
      if (read < 0)
        throw new EOFException();
      number += read;
    }
  }

}
