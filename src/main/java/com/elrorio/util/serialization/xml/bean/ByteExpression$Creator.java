/*
 * Creates a new ByteExpression for each element and ignores the attribute map.
 */
package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class ByteExpression$Creator implements ExpressionCreator {
    public ByteExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new ByteExpression();
    }
}
