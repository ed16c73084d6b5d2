package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class DoubleExpression$Creator implements ExpressionCreator {

    public DoubleExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new DoubleExpression();
    }
}
