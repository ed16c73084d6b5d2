/*
 * Encodes booleans as single bytes on streams and wraps a boolean in an immutable value object.
 * Writing emits 1 for true and 0 for false, while reading treats any nonzero byte as true. The
 * static readers and writers work on raw streams. fromStream maps a decoded byte to the shared
 * TRUE or FALSE instance, and write sends the held value back through writeBool. toString chooses
 * between two labels that the static block builds once.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanValue {

  public static final int ONE = 1;

  public static final BooleanValue TRUE = new BooleanValue(true);

  public static final BooleanValue FALSE = new BooleanValue(false);

  private final boolean value;

  private static final String[] labels;

  static {
    labels = (new String[] {
    unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))
    });
  }

  /**
   * Unlike readBool, this reads through UnsignedByte and does not assert the stream is non-null
   * first.
   */
  public static boolean readFlag(InputStream inputstream) throws IOException {
    return UnsignedByte.readByte(inputstream) != 0;
  }

  public static void writeFlag(boolean flag, OutputStream outputstream) throws IOException {
    UnsignedByte.writeByte(flag ? 1 : 0, outputstream);
  }

  public static boolean readBool(InputStream inputstream) throws IOException {
    Assert.notNull(inputstream);
    return ByteReader.read(inputstream) != 0;
  }

  /**
   * Returns one of the shared instances rather than allocating, though equals still compares by
   * value, so a separately constructed instance matches too.
   */
  public static BooleanValue fromStream(InputStream inputstream) throws IOException {
    return readBool(inputstream) ? TRUE : FALSE;
  }

  public static void writeBool(boolean flag, OutputStream outputstream) throws IOException {
    Assert.notNull(outputstream);
    outputstream.write(flag ? 1 : 0);
  }

  public BooleanValue(boolean flag) {
    value = flag;
  }

  public boolean getValue() {
    return value;
  }

  @Override
  public String toString() {
    // labels[1] serves true and labels[0] serves false.
    return value ? labels[1] : labels[0];
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    if(!(obj instanceof BooleanValue)) {
      return false;
    } else {
      BooleanValue other = (BooleanValue) obj;
      return value == other.value;
    }
  }

  @Override
  public int hashCode() {
    // Kept consistent with equals: equal values give the same hash, 1 for true and 0 for false.
    return value ? 1 : 0;
  }

  public void write(OutputStream outputStream) throws IOException {
    writeBool(value, outputStream);
  }

  /**
   * Alters the input only when it has exactly one character, XORing it with the same key the
   * default case of unscrambleString uses; empty or longer input passes through unchanged.
   */
  private static char[] scrambleChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 85);
    }
    return c;
  }

  /**
   * XORs each character in place with one of five keys picked by its index modulo 5, so index 7
   * takes the case-2 key. It then returns the interned string, and the array passed in is
   * modified.
   */
  private static String unscrambleString(char[] chars) {
    char[] array = chars;
    for (int i = 0, len = array.length; i < len; i++) {
      switch (i % 5) {
        case 0:
          array[i] = (char) (array[i] ^ 101);
          break;
        case 1:
          array[i] = (char) (array[i] ^ 82);
          break;
        case 2:
          array[i] = (char) (array[i] ^ 108);
          break;
        case 3:
          array[i] = (char) (array[i] ^ 44);
          break;
        default:
          array[i] = (char) (array[i] ^ 85);
          break;
      }
    }
    return new String(array).intern();
  }

}
