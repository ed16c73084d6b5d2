package com.elrorio.util.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;

/**
 * Binary expression implementation basing on {@link UnaryFunction} - {@link BinaryFunction} - {@link UnaryFunction}.
 */
public class BinaryExpression extends UnaryFunction<ExpressionContext, Object> {

  /**
   * Create binary expression using default settings (i.e. no operation).
   */
  public BinaryExpression() {
    this(new NullExpression(), new NullOperator(), new NullExpression());
  }

  /**
   * Create binary expression using specified left and right expressions plus operator.
   *
   * @param left     UnaryFunction left expression
   * @param operator BinaryFunction binary operator
   * @param right    UnaryFunction right expression
   */
  public BinaryExpression(UnaryFunction<ExpressionContext, Object> left,
                          BinaryFunction<Object, Object, Object> operator, UnaryFunction<ExpressionContext, Object>
                              right) {
    setLeftExpression(left);
    setOperator(operator);
    setRightExpression(right);
  }

  /**
   * Getter method for left expression.
   *
   * @return UnaryFunction left expression value
   */
  public UnaryFunction<ExpressionContext, Object> getLeftExpression() {
    return leftExpression;
  }

  /**
   * Setter method for left expression.
   *
   * @param leftExpression new left expression value
   */
  public void setLeftExpression(UnaryFunction<ExpressionContext, Object> leftExpression) {
    Assert.notNull(leftExpression);
    this.leftExpression = leftExpression;
  }

  /**
   * Getter method for right expression.
   *
   * @return UnaryFunction right expression value
   */
  public UnaryFunction<ExpressionContext, Object> getRightExpression() {
    return rightExpression;
  }

  /**
   * Setter method for right expression.
   *
   * @param rightExpression new right expression value
   */
  public void setRightExpression(UnaryFunction<ExpressionContext, Object> rightExpression) {
    Assert.notNull(rightExpression);
    this.rightExpression = rightExpression;
  }

  /**
   * Getter method for operator.
   *
   * @return BinaryFunction operator value
   */
  public BinaryFunction<Object, Object, Object> getOperator() {
    return operator;
  }

  /**
   * Setter method for operator.
   *
   * @param operator new operator value
   */
  public void setOperator(BinaryFunction<Object, Object, Object> operator) {
    Assert.notNull(operator);
    this.operator = operator;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object evaluate(ExpressionContext context) {
    int n = ExpressionContext.evaluationCount;
    Object left = leftExpression.evaluate(context);
    Object right = rightExpression.evaluate(context);
    Object result = operator.evaluate(left, right);
    if (AbstractEvent.dispatchDepth != 0) {
      ExpressionContext.evaluationCount = ++n;
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    int n = ExpressionContext.evaluationCount;
    String operation = "(" + leftExpression + " " + operator + " " + rightExpression + ")";
    if (n != 0) {
      int depth = AbstractEvent.dispatchDepth;
      AbstractEvent.dispatchDepth = ++depth;
    }
    return operation;
  }

  private UnaryFunction<ExpressionContext, Object> leftExpression;
  private UnaryFunction<ExpressionContext, Object> rightExpression;
  private BinaryFunction<Object, Object, Object> operator;
}
