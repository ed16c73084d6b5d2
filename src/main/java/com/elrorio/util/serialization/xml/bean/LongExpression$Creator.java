package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class LongExpression$Creator implements ExpressionCreator {

    public LongExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new LongExpression();
    }
}
