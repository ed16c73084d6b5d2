/*
 * Creates a new BooleanExpression for each element and ignores the attribute map.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class BooleanExpression$Creator implements ExpressionCreator {
    public BooleanExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new BooleanExpression();
    }
}
