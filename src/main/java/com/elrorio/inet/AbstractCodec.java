package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

/**
 * Abstract Codec implementation.
 * 
 * Has a name and a mode; it is <code>active</code> once a mode is set.
 */
public abstract class AbstractCodec {

  public static final int MODE_ENCODE = 1;
  public static final int MODE_DECODE = 2;
  
  private final String name;
  private int mode;

  //---------------------------------------------------------------------------
  // Construct
  //---------------------------------------------------------------------------
  protected AbstractCodec(String name) {
    Assert.notNull(name);
    this.name = name;
  }

  /**
   * Sets encoding/decoding modes.
   * @param mode MODE_DECODE or MODE_ENCODE
   */
  public void setMode(int mode) {
    boolean active = AbstractCodec.tracing;
    
    Assert.isTrue((mode == MODE_ENCODE) || (mode == MODE_DECODE), strings[0] + mode);
    this.mode = mode;
    
    if (active ) {
      int cur = AbstractEvent.dispatchDepth;
      AbstractEvent.dispatchDepth = cur + 1;
    }
  }

  /**
   * @return true if in "active" mode.
   */
  public boolean isActive() {
    return mode != 0;
  }

  /**
   * Transform all input.
   * @param origin source byte array
   * @return transformed array
   */
  public abstract byte[] transform(byte[] origin) throws CodecException;

  /**
   * @return name of the Codec
   */
  public String getName() {
    return name;
  }

  /**
   * @return MODE_DECODE or MODE_ENCODE
   */
  public int getMode() {
    return mode;
  }

  /**
   * Throws IllegalStateException if codec is inactive.
   */
  protected void ensureActive() {
    if (! isActive()) {
      throw new IllegalStateException(strings[1]);
    }
  }

  /**
   * Transforms the given range of the data.
   */
  public abstract byte[] transformRange(byte[] origin, int pos, int len);

  public static boolean tracing;

private static final String[] strings;
static {
  strings = new String[] {
     decodeString(decodeChars("")) /* 0 */,
     decodeString(decodeChars("")) /* 1 */

  };
}
private static char[] decodeChars(String s) {
  char c[] = s.toCharArray();
  if (c.length == 1)
    c[0] = (char)(c[0] ^ 69);
  return c;
}
private static String decodeString(char[] c) {
  char ac[] = c;
  int i = ac.length;
  for (int j = 0; i > j; j++) {
    char c1 = ac[j];
    ac[j] = (char)(c1 ^ (int)(j % 5 != 0 ? j % 5 != 1 ? j % 5 != 2 ? j % 5 != 3 ? 69 : 67 : 29 : 42 : 116));
  }
  return (new String(ac)).intern();
}
}
