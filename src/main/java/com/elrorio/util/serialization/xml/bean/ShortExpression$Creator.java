package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class ShortExpression$Creator implements ExpressionCreator {

    public ShortExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new ShortExpression();
    }
}
