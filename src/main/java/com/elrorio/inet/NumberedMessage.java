/*
 * A timed request that carries only an int count and is created with a zero timeout. getName and
 * getParametersString build display text from a strings table filled at class load. getItems
 * returns null, and accept ignores the handler it is given.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.List;

public class NumberedMessage extends AbstractTimeoutRequest {

  private final int count;

  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  public NumberedMessage(ServiceContext context, int count) {
    // The timeout passed up is 0L, because this constructor takes no timeout argument.
    super(context, 0L);
    this.count = count;
  }

  //---------------------------------------------------------------------------
  // Attributes
  //---------------------------------------------------------------------------
  public int getCount() {
    return count;
  }

  //---------------------------------------------------------------------------
  // String
  //---------------------------------------------------------------------------
  public String getName() {
    return strings[2];
  }

  /**
   * With count 5 and a timeout of 0, the text is strings[1], 0, strings[0] and 5, in that order.
   */
  public String getParametersString() {
    return strings[1] + timeout + strings[0] + count;
  }

  /**
   * Returns null rather than an empty list, so anything that reads the items must handle null.
   */
  protected List getItems() {
    return null;
  }

  //---------------------------------------------------------------------------
  // Visitor
  //---------------------------------------------------------------------------
  protected void accept(EventHandler handler) {
  }

/**
 * Holds three display labels, built once at class load.
 */
private static final String[] strings;
static {
  strings = new String[] {
     decodeString(decodeChars("")) /* 0 */,
     decodeString(decodeChars("")) /* 1 */,
     decodeString(decodeChars("")) /* 2 */,
  };
}
/**
 * A one-character literal is XORed with 5 before the position-based pass.
 */
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 5);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // Remainder 0 uses 101, 1 uses 2, 2 uses 2, 3 uses 22 and 4 uses 5.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 5 : 22 : 2 : 2 : 101));
  }
  return (new String(ac)).intern();
}
}
