package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a block of data.
 */
public class DataEvent extends AbstractTimeoutRequest {

  private final byte[] data;

  private static final String[] labels;

  static {
    labels = (new String[] {
      unscrambleString(scrambleChars("")), unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))
    });
  }

  /**
   * Creates a new data event.
   *
   * @param context the request context.
   * @param timeout the timeout
   * @param dat     the data.
   */
  public DataEvent(ServiceContext context, long timeout, byte[] dat) {
    super(context, timeout);
    Assert.notNull(dat);
    data = dat;
  }

  /**
   * Creates a new data event.
   *
   * @param serviceContext the ServiceContext.
   * @param data           the data.
   */
  public DataEvent(ServiceContext serviceContext, byte[] data) {
    this(serviceContext, timeoutFor(serviceContext), data);
  }

  /**
   * Returns the data.
   *
   * @return the data.
   */
  public byte[] getData() {
    return data;
  }

  @Override
  public String getName() {
    return labels[0];
  }

  @Override
  public String getParametersString() {
    return labels[2] + timeout
      + labels[1] + HexFormat.formatData(data);
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((DataVisitor) eventHandler).onData(this);
  }

  private static char[] scrambleChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 97);
    }
    return c;
  }

  private static String unscrambleString(char[] chars) {
    char[] array = chars;
    for (int i = 0, len = array.length; i < len; i++) {
      switch (i % 5) {
        case 0:
          array[i] = (char) (array[i] ^ 109);
          break;
        case 1:
          array[i] = (char) (array[i] ^ 86);
          break;
        case 2:
          array[i] = (char) (array[i] ^ 68);
          break;
        case 3:
          array[i] = (char) (array[i] ^ 11);
          break;
        default:
          array[i] = (char) (array[i] ^ 97);
          break;
      }
    }
    return new String(array).intern();
  }
}
