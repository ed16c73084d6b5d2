package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class NullExpression$Creator implements ExpressionCreator {

    public NullExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new NullExpression();
    }
}
