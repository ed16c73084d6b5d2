package com.elrorio.util.workflow;

import com.elrorio.util.functor.BinaryFunction;

/**
 * Binary operator that does nothing.
 * Can be used as a placeholder for actual binary operator object.
 */
public final class NullOperator extends BinaryFunction<Object, Object, Object> {

  /**
   * Evaluation method that returns nothing.
   *
   * @param left  first argument
   * @param right second argument
   * @return null value
   */
  @Override
  public Object evaluate(Object left, Object right) {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return displayText;
  }

  private static final String displayText = decrypt(toKeyedChars(""));

  private static char[] toKeyedChars(String keyedText) {
    char[] keyedChars = keyedText.toCharArray();
    if (keyedChars.length == 1) {
      keyedChars[0] = (char) (keyedChars[0] ^ 0x68);
    }
    return keyedChars;
  }

  private static String decrypt(char[] keyedChars) {
    for (int i = 0, n = keyedChars.length; i < n; ++i) {
      int key;
      switch (i % 5) {
        case 0:
          key = 0x6d;
          break;
        case 1:
          key = 0x55;
          break;
        case 2:
          key = 0x6e;
          break;
        case 3:
          key = 0x17;
          break;
        default:
          key = 0x68;
      }
      keyedChars[i] = (char) (keyedChars[i] ^ key);
    }
    return new String(keyedChars).intern();
  }
}
