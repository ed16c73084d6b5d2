package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Variable expression.
 * Returned value depends on context expression variable value.
 */
public final class VariableExpression extends UnaryFunction<ExpressionContext, Object> {

  /**
   * Creates variable expression using specified variable name.
   *
   * @param variableName name of variable
   */
  public VariableExpression(String variableName) {
    setVariableName(variableName);
  }

  /**
   * Creates variable expression using empty variable name.
   * Usually should be used with {@link #setVariableName(String)} call following.
   */
  public VariableExpression() {
    this("");
  }

  /**
   * Get variable name.
   *
   * @return String variable name
   */
  public String getVariableName() {
    return variableName;
  }

  /**
   * Change variable name.
   *
   * @param variableName new variable name
   */
  public void setVariableName(String variableName) {
    Assert.notNull(variableName);
    this.variableName = variableName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate(ExpressionContext context) {
    return context.getValue(variableName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return variableName;
  }

  private String variableName;
}
