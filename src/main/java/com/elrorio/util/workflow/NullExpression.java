/*
 * Expression that evaluates to null for every context; its display text is computed once at class
 * load by passing a char array through an XOR routine.
 */
package com.elrorio.util.workflow;

import com.elrorio.util.functor.UnaryFunction;

/**
 * Expression object that does nothing.
 */
public final class NullExpression extends UnaryFunction<ExpressionContext, Object> {

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate(ExpressionContext context) {
    return null;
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
    // Only a one-char input gets an extra XOR with 0x68, the same key decrypt uses at index 4.
    if (keyedChars.length == 1) {
      keyedChars[0] = (char) (keyedChars[0] ^ 0x68);
    }
    return keyedChars;
  }

  private static String decrypt(char[] keyedChars) {
    for (int i = 0, n = keyedChars.length; i < n; ++i) {
      int key;
      // Keys cycle by index modulo 5, e.g. index 7 gives 7 % 5 = 2 and key 0x4c; XOR with the same
      // key undoes itself.
      switch (i % 5) {
        case 0:
          key = 0x16;
          break;
        case 1:
          key = 0x49;
          break;
        case 2:
          key = 0x4c;
          break;
        case 3:
          key = 0x57;
          break;
        default:
          key = 0x68;
      }
      keyedChars[i] = (char) (keyedChars[i] ^ key);
    }
    return new String(keyedChars).intern();
  }
}
