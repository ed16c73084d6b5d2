/*
 * Request carrying one non-null string value. Its name and parameters string come from a fixed
 * strings table, not from the value. accept casts the handler to MessageVisitor and calls its
 * visit method with this command.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueCommand extends BaseRequest {
  public ValueCommand(ServiceContext context,
                      String value) {
    super(context);
    // Rejecting null here means getParameter never returns null.
    Assert.notNull(value);

    this.value = value;
  }

  public String getParameter() {
    return value;
  }

  @Override
  public String getName() {
    return strings[1];
  }

  @Override
  public String getParametersString() {
    // A constant that leaves out the value; code needing the value calls getParameter.
    return strings[0];
  }

  /**
   * A handler that is not a MessageVisitor makes the cast throw ClassCastException.
   */
  @Override
  protected void accept(EventHandler handler) {
    ((MessageVisitor) handler).visit(this);
  }

  private final String value;
  private static final String[] strings = new String[]{decodeString(toXorChars("")), decodeString(toXorChars(""))};

  /**
   * Flips the lone character of a one-character input with the mask; any other length is returned
   * unchanged.
   */
  private static char[]  toXorChars  (String name) {
    byte mask = (byte) '\016';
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
    int[] key = new int[]{119, 75, 6, 39, 14};
    for (int index = 0, length = name.length; index < length; index++) {
      name[index] = (char) (name[index] ^ key[index%key.length]);
    }

    return new String(name).intern ();
  }
}
