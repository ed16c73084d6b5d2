/*
 * Event carrying one string value, which must pass Assert.isValidString at construction. Its name
 * and a parameter label come from labels built once at class load, and the parameter string is
 * that label followed by the value. Dispatch casts each handler to StringParamEventHandler and
 * calls handle31.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event carrying a String parameter.
 */
public final class StringParamEvent extends BaseRequest {

  public static final String EMPTY_NAME = "";

  public static final String EMPTY_VALUE = "";

  public static final String EMPTY_TEXT = "";

  public static final String EMPTY_SUFFIX = "";

  /**
   * Set once in the constructor after validation and never changed.
   */
  private final String value;

  private static final String[] labels;

  static {
    labels = (new String[] {
    unscrambleString(scrambleChars("")), unscrambleString(scrambleChars(""))
    });
  }

  /**
   * Creates a new String param event.
   *
   * @param serviceContext the service context.
   * @param value the string.
   */
  public StringParamEvent(ServiceContext serviceContext, String value) {
    super(serviceContext);
    Assert.isValidString(value);
    this.value = value;
  }

  /**
   * Gets the value.
   *
   * @return the value.
   */
  public String getValue() {
    return value;
  }

  @Override
  public String getName() {
    return labels[0];
  }

  @Override
  public String getParametersString() {
    // The label at index 1 is prefixed to the raw value; no separator is added here.
    return labels[1] + value;
  }

  @Override
  protected void accept(EventHandler eventHandler) {
    ((StringParamEventHandler) eventHandler).handle31(this);
  }

  /**
   * Changes only a single-character input, using the default-case key below.
   */
  private static char[] scrambleChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 95);
    }
    return c;
  }

  /**
   * XORs each character in place by index modulo 5, then interns the result.
   */
  private static String unscrambleString(char[] chars) {
    char[] array = chars;
    for (int i = 0, len = array.length; i < len; i++) {
      switch (i % 5) {
        case 0:
          array[i] = (char) (array[i] ^ 125);
          break;
        case 1:
          array[i] = (char) (array[i] ^ 85);
          break;
        case 2:
          array[i] = (char) (array[i] ^ 103);
          break;
        case 3:
          array[i] = (char) (array[i] ^ 7);
          break;
        default:
          array[i] = (char) (array[i] ^ 95);
          break;
      }
    }
    return new String(array).intern();
  }

}
