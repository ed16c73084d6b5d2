package com.elrorio.util.serialization.xml.bean;

public class StringExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return data.toString();
    }
}
