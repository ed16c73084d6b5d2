package com.elrorio.util.serialization.xml.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The root element of a document: collects the values of the top-level elements.
 */
public class JavaExpression implements Expression {

    private final List<Object> values = new ArrayList<Object>();

    public Expression withParameter(Object parameter) {
        values.add(parameter);
        return this;
    }

    public Expression withData(String data) {
        return this;
    }

    /**
     * @return the values of the top-level elements, in document order
     */
    public Object evaluate(Context context) {
        return Collections.unmodifiableList(values);
    }

    @Override
    public String toString() {
        return "JavaExpression{values=" + values + '}';
    }
}
