/*
 * Request with a fixed name and an empty parameters string. accept casts the handler to
 * ConnectionVisitor and calls its visit method with this command.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class SimpleCommand extends BaseRequest {
  public SimpleCommand(ServiceContext context) {
    super(context);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getParametersString() {
    return "";
  }

  /**
   * A handler that is not a ConnectionVisitor makes the cast throw ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((ConnectionVisitor) handler).visit(this);
  }
  /**
   * Computed once when the class loads, by the helper pair below.
   */
  private static final String name = decodeString(toXorChars(""));

  /**
   * Flips the lone character of a one-character input with the mask; any other length is returned
   * unchanged.
   */
  private static char[]  toXorChars  (String name) {
    byte mask = (byte) '\017';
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
    int[] key = new int[]{73, 93, 103, 81, 15};
    for (int index = 0, length = name.length; index < length; index++) {
      name[index] = (char) (name[index] ^ key[index%key.length]);
    }

    return new String(name).intern ();
  }
}
