/*
 * A counted message with no fields of its own. getName and getParametersString read a strings
 * table built at class load, and accept passes the message to an OutcomeEventHandler through
 * onOutcome.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class PlainMessage extends CountedMessage {

  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  public PlainMessage(ServiceContext context) {
    super(context);
  }

  //---------------------------------------------------------------------------
  // String
  //---------------------------------------------------------------------------
  public String getName() {
    return strings[0];
  }
  
  public String getParametersString() {
    // count comes from CountedMessage; count 3, for example, gives strings[1] followed by 3.
    return strings[1] + count;
  }

  //---------------------------------------------------------------------------
  // Visitor
  //---------------------------------------------------------------------------
  protected void accept(EventHandler handler) {
    ((OutcomeEventHandler)handler).onOutcome(this);
  }

private static final String[] strings;
static {
  strings = new String[] {
    decodeString(decodeChars("")) /* 0 */,
     decodeString(decodeChars("")) /* 1 */,
  };
}
/**
 * A one-character literal is XORed with 39 before the position-based pass.
 */
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 39);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // Remainder 0 uses 126, 1 uses 42, 2 uses 11, 3 uses 98 and 4 uses 39.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 39 : 98 : 11 : 42 : 126));
  }
  return (new String(ac)).intern();
}
}
