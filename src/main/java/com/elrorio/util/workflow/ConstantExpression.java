package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Constant expression. Return value does not depend on expression context.
 */
public final class ConstantExpression extends UnaryFunction<ExpressionContext, Object> {

  /**
   * Creates new constant expression.
   *
   * @param value constant value to evaluate to
   */
  public ConstantExpression(Object value) {
    setValue(value);
  }

  /**
   * Creates constant expression with default value.
   */
  public ConstantExpression() {
    this(new Object());
  }

  /**
   * Get constant value.
   *
   * @return Object constant value
   */
  public Object getValue() {
    return value;
  }

  /**
   * Changes constant value.
   *
   * @param value new constant value
   */
  public void setValue(Object value) {
    Assert.notNull(value);
    this.value = value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate(ExpressionContext context) {
    return value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return value != null ? value.toString() : nullText;
  }

  private Object value;

  private static final String nullText = decrypt(toKeyedChars(""));

  private static char[] toKeyedChars(String keyedText) {
    char[] keyedChars = keyedText.toCharArray();
    if (keyedChars.length == 1) {
      keyedChars[0] = (char) (keyedChars[0] ^ 0x26);
    }
    return keyedChars;
  }

  private static String decrypt(char[] keyedChars) {
    for (int i = 0, n = keyedChars.length; i < n; ++i) {
      int key;
      switch (i % 5) {
        case 0:
          key = 0x2f;
          break;
        case 1:
          key = 0x1a;
          break;
        case 2:
          key = 0x7f;
          break;
        case 3:
          key = 0x3e;
          break;
        default:
          key = 0x26;
      }
      keyedChars[i] = (char) (keyedChars[i] ^ key);
    }
    return new String(keyedChars).intern();
  }
}
