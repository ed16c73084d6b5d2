/*
 * Carries only a service context, with a name computed once at class load and an empty parameter
 * string. Dispatch goes through accept, which casts each handler to EntryHandler and calls
 * onEntry, so a handler of any other type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Client closed event, to allow handlers to recycle a connection.
 */
public final class ClosedEvent extends BaseRequest {

  private static final String nameString;

  static {
    nameString = unscrambleString(scrambleChars(""));
  }

  /**
   * Create a new ClosedEvent.
   *
   * @param serviceContext the ServiceContext.
   */
  public ClosedEvent(ServiceContext serviceContext) {
    super(serviceContext);
  }

  @Override
  public String getName() {
    return nameString;
  }

  @Override
  public String getParametersString() {
    return "";
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((EntryHandler) eventHandler).onEntry(this);
  }

  /**
   * Changes only a one-character input, XORing it with the key the default case of
   * unscrambleString uses.
   */
  private static char[] scrambleChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 72);
    }
    return c;
  }

  /**
   * XORs the array in place with a key chosen by index modulo 5 and interns the result, so equal
   * results share one String instance.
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
          array[i] = (char) (array[i] ^ 110);
          break;
        case 3:
          array[i] = (char) (array[i] ^ 17);
          break;
        default:
          array[i] = (char) (array[i] ^ 72);
          break;
      }
    }
    return new String(array).intern();
  }
}
