package com.elrorio.util.serialization.xml.bean;

/**
 * An element of an XML bean document: it collects the values of its child elements and its text, and
 * evaluates to a value that it hands to its parent.
 */
public interface Expression {

    /**
     * Adds the value of a child element.
     *
     * @return this expression
     */
    Expression withParameter(Object parameter);

    /**
     * Adds text content.
     *
     * @return this expression
     */
    Expression withData(String data);

    /**
     * Evaluates the expression (once) and hands the value to the enclosing expression.
     *
     * @param context the evaluation context
     * @return the value
     * @throws Expression$EvaluationException if the evaluation fails
     */
    Object evaluate(Context context) throws Expression$EvaluationException;

}
