package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class IntegerExpression$Creator implements ExpressionCreator {

    public IntegerExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new IntegerExpression();
    }
}
