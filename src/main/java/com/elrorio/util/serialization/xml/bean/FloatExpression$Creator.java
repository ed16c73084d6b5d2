package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class FloatExpression$Creator implements ExpressionCreator {

    public FloatExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new FloatExpression();
    }
}
