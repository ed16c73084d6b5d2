/*
 * Message of type 4 carrying a display flag, a text and a language tag, with two wire forms. The
 * stream form is the superclass header from super.writeTo, then a boolean and two length-prefixed
 * byte arrays encoded with charset names from the strings table; readFrom(InputStream) starts at
 * the boolean, not at that header. The Config form is a type byte, the boolean and two strings,
 * and readFrom(DataReader2) reads those fields after the type byte. toString assembles its labels
 * from the same table.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Config;
import com.elrorio.inet.session.DataReader2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DisplayMessage extends Message implements RecordFilter {
  public static final int typeId = 4;

  public static DisplayMessage readFrom(InputStream input) throws IOException {
    Assert.notNull(input);

    boolean alwaysDisplay = BooleanValue.readBool(input);
    // Field order mirrors writeTo(OutputStream): flag, text bytes, tag bytes. The two arrays are
    // decoded with different table entries, strings[5] and strings[4], which must match the ones
    // used for encoding.
    String message = new String(ByteArrayCodec.readBytes(input), strings[5]);
    String languageTag = new String(ByteArrayCodec.readBytes(input), strings[4]);

    return new DisplayMessage(alwaysDisplay,
        message,
        languageTag);
  }

  /**
   * Pairs with writeTo(Config), but it starts after the leading type byte that writeTo(Config)
   * emits.
   */
  public static Message readFrom(DataReader2 reader) throws IOException {
    Assert.notNull(reader);

    boolean alwaysDisplay = reader.readBoolean();
    String message = reader.readString();
    String languageTag = reader.readString();

    return new DisplayMessage(alwaysDisplay,
        message,
        languageTag);
  }

  public DisplayMessage(boolean alwaysDisplay,
                        String message,
                        String languageTag) {
    super(DisplayMessage.typeId);
    // Rejecting nulls here lets both writers call getBytes and writeString on these fields without
    // checks.
    Assert.notNull(message);
    Assert.notNull(languageTag);

    this.alwaysDisplay = alwaysDisplay;
    this.message = message;
    this.languageTag = languageTag;
  }

  public boolean getAlwaysDisplay() {
    return alwaysDisplay;
  }

  public String getMessage() {
    return message;
  }

  public String getLanguageTag() {
    return languageTag;
  }

  @Override
  public void writeTo(OutputStream output) throws IOException {
    // The superclass header is written before the fields, so a reader must consume it before
    // reading the boolean.
    super.writeTo(output);

    BooleanValue.writeBool(alwaysDisplay, output);
    ByteArrayCodec.writeBytes(message.getBytes(strings[5]), output);
    ByteArrayCodec.writeBytes(languageTag.getBytes(strings[4]), output);
  }

  public void writeTo(Config config) throws IOException {
    // getType() yields the id handed to super, typeId 4, so this form also starts with the type.
    config.writeByte(getType());

    config.writeBoolean(alwaysDisplay);
    config.writeString(message);
    config.writeString(languageTag);
  }

  /**
   * Hands this message to the visitor's visitRequest and returns its answer unchanged.
   */
  public boolean accept(PacketVisitor visitor) {
    return visitor.visitRequest(this);
  }

  private final boolean alwaysDisplay;
  private final String message;
  private final String languageTag;

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(strings[1]);
    buffer.append(strings[3]).append(alwaysDisplay);
    buffer.append(strings[2]).append(message);
    buffer.append(strings[0]).append(languageTag).append("");
    return buffer.toString();
  }

  /**
   * Label and charset names for toString and the codecs, built once at class load by the two
   * helpers below.
   */
  private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
      decodeString(toXorChars(""))};

  /**
   * Flips the lone character of a one-character input with the mask; any other length is returned
   * unchanged.
   */
  private static char[]  toXorChars  (String name) {
    byte mask = (byte) '\010';
    char[] chars = name.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= mask;
    }
    return chars;
  }

  /**
   * XORs each character in place with a five-entry key, cycling by index modulo 5, and interns the
   * result.
   */
  private static String  decodeString  (char[] name) {
    int[] key = new int[]{58, 62, 46, 53, 8};
    for (int index = 0, length = name.length; index < length; index++) {
      name[index] = (char) (name[index] ^ key[index%key.length]);
    }

    return new String(name).intern ();
  }
}
