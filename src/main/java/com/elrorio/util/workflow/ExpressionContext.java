package com.elrorio.util.workflow;

import com.elrorio.util.CollectionTools;

import java.util.Map;

/**
 * Map of named object variables.
 */
public class ExpressionContext {

  /**
   * Creates empty expression context.
   */
  public ExpressionContext() {
  }

  /**
   * Append all variables from specified expression context to this instance.
   *
   * @param context context with new variables
   * @return ExpressionContext this context
   */
  public ExpressionContext add(ExpressionContext context) {
    variables.putAll(context.variables);
    return this;
  }

  /**
   * Set variable value.
   *
   * @param variableName name of variable
   * @param o            variable value
   * @return ExpressionContext this context
   */
  public ExpressionContext setVariable(String variableName, Object o) {
    variables.put(variableName, o);
    return this;
  }

  /**
   * Get variable value.
   *
   * @param variableName name of variable
   * @return Object variable value
   */
  public Object getValue(String variableName) {
    return variables.get(variableName);
  }

  /**
   * Remove variable from context.
   *
   * @param variableName name of variable, which should be removed
   * @return Object value of removed variable
   */
  public Object removeVariable(String variableName) {
    return variables.remove(variableName);
  }

  /**
   * Remove all variables from context.
   *
   * @return ExpressionContext this instance
   */
  public ExpressionContext clear() {
    variables.clear();
    return this;
  }

  /**
   * Get context variables as {@link java.util.Map}.
   *
   * @return {@link java.util.Map} of name-value pairs
   */
  public Map<String, Object> asMap() {
    return variables;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return prefix +
        variables + '}';
  }

  public static int evaluationCount;

  private final Map<String, Object> variables = CollectionTools.newMap();

  private static final String prefix = decrypt(toKeyedChars(""));

  private static char[] toKeyedChars(String keyedText) {
    char[] keyedChars = keyedText.toCharArray();
    if (keyedChars.length == 1) {
      keyedChars[0] = (char) (keyedChars[0] ^ 0x10);
    }
    return keyedChars;
  }

  private static String decrypt(char[] keyedChars) {
    for (int i = 0, n = keyedChars.length; i < n; ++i) {
      int key;
      switch (i % 5) {
        case 0:
          key = 0x22;
          break;
        case 1:
          key = 0xc;
          break;
        case 2:
          key = 0x5e;
          break;
        case 3:
          key = 0x64;
          break;
        default:
          key = 0x10;
      }
      keyedChars[i] = (char) (keyedChars[i] ^ key);
    }
    return new String(keyedChars).intern();
  }
}
