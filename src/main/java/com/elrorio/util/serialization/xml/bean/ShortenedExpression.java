package com.elrorio.util.serialization.xml.bean;

/**
 * Support class for expressions whose value is made from their text alone, such as &lt;int&gt;5&lt;/int&gt;.
 */
public abstract class ShortenedExpression implements Expression {

    protected final StringBuilder data = new StringBuilder();
    private Object result;
    private boolean evaluated;

    public static boolean flag;

    public Expression withParameter(Object parameter) {
        return this;
    }

    public Expression withData(String text) {
        data.append(text);
        return this;
    }

    public Object evaluate(Context context) throws Expression$EvaluationException {
        if (evaluated) {
            return result;
        }
        try {
            result = evaluate();
        } catch (Exception e) {
            throw new Expression$EvaluationException(e);
        }
        context.peekPrevios(this).withParameter(result);
        evaluated = true;
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{data='" + data + "'}";
    }

    /**
     * @return the value of the text
     */
    protected abstract Object evaluate() throws Exception;

}
