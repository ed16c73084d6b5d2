package com.elrorio.util.serialization.xml.bean;

import java.util.Map;

public class JavaExpression$Creator implements ExpressionCreator {

    public JavaExpression create(Map<String, String> data) throws ExpressionCreator$CreationException {
        return new JavaExpression();
    }
}
