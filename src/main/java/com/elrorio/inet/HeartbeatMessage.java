/*
 * Message of type 82 with no payload. Reading consumes nothing beyond checking the stream is
 * non-null, and writing emits only what the Message superclass writes. Visitors receive it through
 * visitReply, and toString returns a description computed once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeartbeatMessage extends Message implements EventConsumer {

  private static final String descriptionString = unscrambleString(scrambleChars(""));

  public static final int TYPE_ID = 82;

  /**
   * No bytes are read; each call returns a fresh instance.
   */
  public static HeartbeatMessage readFrom(InputStream inputstream) {
    Assert.notNull(inputstream);
    return new HeartbeatMessage();
  }

  public HeartbeatMessage() {
    super(TYPE_ID);
  }

  @Override
  public void writeTo(OutputStream outputstream) throws IOException {
    super.writeTo(outputstream);
  }

  public void accept(MessageVisitor3 visitor) {
    Assert.notNull(visitor);
    visitor.visitReply(this);
  }

  @Override
  public String toString() {
    return descriptionString;
  }

  /**
   * Alters only a single-character input, using the default-case key of unscrambleString.
   */
  private static char[] scrambleChars(String s) {
    char[] c = s.toCharArray();
    if(c.length == 1) {
      int index = 0;
      c[index] = (char) (c[index] ^ 64);
    }
    return c;
  }

  /**
   * Each character is XORed in place with the key for its index modulo 5, and the interned result
   * is returned.
   */
  private static String unscrambleString(char[] chars) {
    int length = chars.length;
    for(int i = 0; i < length; i++) {
      switch(i % 5) {
        case 0:
          chars[i] = (char) (chars[i] ^ 69);
          break;

        case 1:
          chars[i] = (char) (chars[i] ^ 74);
          break;

        case 2:
          chars[i] = (char) (chars[i] ^ 76);
          break;

        case 3:
          chars[i] = (char) (chars[i] ^ 112);
          break;

        default:
          chars[i] = (char) (chars[i] ^ 64);
          break;
      }
    }

    return (new String(chars)).intern();
  }

}
