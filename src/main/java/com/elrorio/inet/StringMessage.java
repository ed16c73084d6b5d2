/*
 * A request that carries one text value, which the constructor checks with Assert.isValidString
 * before storing it. getName and getParametersString build display text from a strings table
 * filled at class load. accept hands the message to a StringMessageHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringMessage extends BaseRequest {

  private final String text;

  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  public StringMessage(ServiceContext context, String text) {
    super(context);
    // The text must pass Assert.isValidString, so this check is stricter than a plain null check.
    Assert.isValidString(text);
    this.text = text;
  }

  //---------------------------------------------------------------------------
  // Attributes
  //---------------------------------------------------------------------------
  public String getText() {
    return text;
  }

  //---------------------------------------------------------------------------
  // String
  //---------------------------------------------------------------------------
  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // The text "abc", for example, gives strings[1] followed by abc.
    return strings[1] + text;
  }

  //---------------------------------------------------------------------------
  // Visitor
  //---------------------------------------------------------------------------
  protected void accept(EventHandler handler) {
    ((StringMessageHandler)handler).handle(this);
  }

/**
 * Holds two display labels, built once at class load.
 */
private static final String[] strings;
static {
  strings = new String[] {
     decodeString(decodeChars("")) /* 0 */,
     decodeString(decodeChars("")) /* 1 */,
  };
}
/**
 * Only a one-character literal gets the extra XOR with 120; longer ones reach decodeString
 * unchanged.
 */
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 120);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // Remainder 0 uses 34, 1 uses 112, 2 uses 8, 3 uses 44 and 4 uses 120.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 120 : 44 : 8 : 112 : 34));
  }
  return (new String(ac)).intern();
}
}
