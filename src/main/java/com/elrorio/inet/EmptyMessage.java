/*
 * A request with no payload. getName returns a single string built at class load,
 * getParametersString returns an empty text, and accept hands the message to an ErrorHandler
 * through handle12.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class EmptyMessage extends BaseRequest {

  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  public EmptyMessage(ServiceContext context) {
    super(context);
  }

  // Message
  public String getName() {
    return strings;
  }

  public String getParametersString() {
    return "";
  }

  protected void accept(EventHandler handler) {
    ((ErrorHandler)handler).handle12(this);
  }

private static final String strings;
static {
  strings = decodeString(decodeChars(""));
}
/**
 * A one-character literal is XORed with 18 before decodeString applies the key for each position.
 */
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 18);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // Remainder 0 uses 60, 1 uses 81, 2 uses 33, 3 uses 46 and 4 uses 18.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 18 : 46 : 33 : 81 : 60));
  }
  return (new String(ac)).intern();
}
}
