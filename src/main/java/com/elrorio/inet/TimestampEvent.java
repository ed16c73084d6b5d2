/*
 * Event holding a long timestamp alongside the count inherited from CountedMessage. Its name and
 * parameter text come from three labels created at class load. Index 2 is the name, and the
 * parameter text reads label 1, the count, label 0, then the timestamp. Dispatch casts each
 * handler to NumberVisitor and calls onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a timestamp value.
 */
public final class TimestampEvent extends CountedMessage {

  private final long timestamp;

  private static final String[] labels;

  static {
    labels = (new String[] {
    unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))
    });
  }

  /**
   * Creates a new timestamp event.
   *
   * @param serviceContext the service context.
   * @param timestamp the timestamp.
   */
  public TimestampEvent(ServiceContext serviceContext, long timestamp) {
    super(serviceContext);
    this.timestamp = timestamp;
  }

  /**
   * Gets the timestamp.
   *
   * @return the timestamp.
   */
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public String getName() {
    return labels[2];
  }

  @Override
  public String getParametersString() {
    // For count 3 and timestamp 1000, this gives labels[1] + "3" + labels[0] + "1000".
    return labels[1] + count
      + labels[0] + timestamp;
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((NumberVisitor) eventHandler).onEvent(this);
  }

  /**
   * Only a one-character input is altered, using the key of the default case below.
   */
  private static char[] scrambleChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 93);
    }
    return c;
  }

  /**
   * Each character is XORed in place with the key for its index modulo 5, so index 6 uses the
   * case-1 key. The result is interned.
   */
  private static String unscrambleString(char[] chars) {
    char[] array = chars;
    for (int i = 0, len = array.length; i < len; i++) {
      switch (i % 5) {
        case 0:
          array[i] = (char) (array[i] ^ 56);
          break;
        case 1:
          array[i] = (char) (array[i] ^ 118);
          break;
        case 2:
          array[i] = (char) (array[i] ^ 100);
          break;
        case 3:
          array[i] = (char) (array[i] ^ 94);
          break;
        default:
          array[i] = (char) (array[i] ^ 93);
          break;
      }
    }
    return new String(array).intern();
  }

}
