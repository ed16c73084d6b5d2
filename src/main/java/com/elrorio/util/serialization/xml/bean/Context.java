package com.elrorio.util.serialization.xml.bean;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The state of an evaluation: the open expressions, outermost first, and the values stored by id.
 */
public class Context {

    private final LinkedList<Expression> expressions = new LinkedList<Expression>();
    private final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Opens an expression inside the current one.
     */
    public Context push(Expression expression) {
        Assert.notNull(expression);
        expressions.addLast(expression);
        return this;
    }

    /**
     * Closes the innermost expression.
     */
    public Expression pop() {
        return expressions.removeLast();
    }

    /**
     * @return the expression that encloses the given one
     * @throws IllegalStateException if the expression is not open or is the outermost one
     */
    public Expression peekPrevios(Expression expression) {
        int index = expressions.lastIndexOf(expression);
        Assert.isValidState(index > 0, null);
        return expressions.get(index - 1);
    }

    /**
     * Stores a value under an id.
     */
    public void put(String id, Object value) {
        values.put(id, value);
    }

    /**
     * @return the value stored under the id
     * @throws IllegalArgumentException if no value is stored under it
     */
    public Object get(String id) {
        Assert.isTrue(values.containsKey(id), id);
        return values.get(id);
    }

}
