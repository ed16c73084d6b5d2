package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.ExpressionContext;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;

/**
 * A node of a trigger's condition tree: an AND/OR of two child nodes, or a single condition (a leaf).
 */
final class ExpressionNode {

    private UnaryFunction<ExpressionContext, Object> expression;
    private BinaryFunction<Object, Object, Object> operator;
    private ExpressionNode left;
    private ExpressionNode right;

    public ExpressionNode(UnaryFunction<ExpressionContext, Object> expression) {
        setExpression(expression);
    }

    public void setExpression(UnaryFunction<ExpressionContext, Object> expression) {
        Assert.notNull(expression);
        this.expression = expression;
        operator = null;
        left = null;
        right = null;
        if (expression instanceof BinaryExpression) {
            BinaryExpression binary = (BinaryExpression) expression;
            if (binary.getOperator() instanceof BooleanAndOperator || binary.getOperator() instanceof BooleanOrOperator) {
                operator = binary.getOperator();
                left = new ExpressionNode(binary.getLeftExpression());
                right = new ExpressionNode(binary.getRightExpression());
            }
        }
    }

    public ExpressionNode getLeft() {
        return left;
    }

    public ExpressionNode getRight() {
        return right;
    }

    /**
     * The condition this node and its children stand for now.
     */
    public UnaryFunction<ExpressionContext, Object> toExpression() {
        if (operator == null) {
            return expression;
        }
        return new BinaryExpression(left.toExpression(), operator, right.toExpression());
    }

    public UnaryFunction<ExpressionContext, Object> getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return operator == null ? expression.toString() : operator.toString();
    }
}
