/*
 * Carries a key/value pair of byte arrays as a timed request. It is built either from raw bytes
 * with an explicit timeout, or from two strings that StringTools encodes with strings[0] and a
 * timeout taken from timeoutFor(context). The string getters decode the stored bytes with the same
 * strings[0], so both directions share one encoding argument. accept passes the message to a
 * CloseHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ByteArrayPairMessage extends AbstractTimeoutRequest {

  /**
   * Stored as given without copying, so a caller that later changes the array also changes what
   * this message holds.
   */
  private final byte[] key;
  private final byte[] value;

  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  public ByteArrayPairMessage(ServiceContext context, long timeout, byte[] key, byte[] value) {
    super(context, timeout);
    Assert.notNull(key);
    this.key = key;
    Assert.notNull(value);
    this.value = value;
  }

  /**
   * Delegates to the byte-array constructor, so its null checks apply to the encoded arrays; the
   * caller gives no timeout here.
   */
  public ByteArrayPairMessage(ServiceContext context, String key, String value) {
    this(context, timeoutFor(context), StringTools.encode(key, strings[0]), StringTools.encode(value, strings[0]));
  }

  //---------------------------------------------------------------------------
  // Attributes
  //---------------------------------------------------------------------------
  public byte[] getKey() {
    return key;
  }

  public String getKeyString() {
    return StringTools.decode(key, strings[0]);
  }

  public byte[] getValue() {
    return value;
  }

  public String getValueString() {
    return StringTools.decode(value, strings[0]);
  }

  //---------------------------------------------------------------------------
  // String
  //---------------------------------------------------------------------------
  public String getName() {
    return strings[4];
  }

  /**
   * Joins strings[2] with the timeout, strings[1] with the decoded key and strings[3] with the
   * decoded value; each call decodes key and value again.
   */
  public String getParametersString() {
    return strings[2] + timeout + strings[1] + getKeyString() + strings[3] + getValueString();
  }

  //---------------------------------------------------------------------------
  // Visitor
  //---------------------------------------------------------------------------
  protected void accept(EventHandler handler) {
    ((CloseHandler)handler).handle(this);
  }

/**
 * Filled once at class load by passing each literal through decodeChars and then decodeString.
 */
private static final String[] strings;
static {
  strings = new String[] {
     decodeString(decodeChars("")) /* 0 */,
     decodeString(decodeChars("")) /* 1 */,
     decodeString(decodeChars("")) /* 2 */,
     decodeString(decodeChars("")) /* 3 */,
     decodeString(decodeChars("")) /* 4 */,
  };
}
/**
 * Only a one-character literal gets this extra XOR with 67; longer ones reach decodeString
 * unchanged.
 */
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 67);
  return c;
}
/**
 * Rewrites the received array in place and returns an interned String, so equal results share one
 * instance.
 */
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    // The key cycles with position modulo 5 (remainder 0 uses 62, 1 uses 116, 2 uses 30, 3 uses
    // 63, 4 uses 67); for example, position 7 has remainder 2 and is XORed with 30.
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 67 : 63 : 30 : 116 : 62));
  }
  return (new String(ac)).intern();
}
}
