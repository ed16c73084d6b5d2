package com.elrorio.util.serialization.xml.bean;

public class IntegerExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return Integer.valueOf(data.toString().trim());
    }
}
