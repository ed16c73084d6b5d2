package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class StringExpression$Creator implements ExpressionCreator {

    public StringExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new StringExpression();
    }
}
