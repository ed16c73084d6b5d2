package com.elrorio.util.serialization.xml.bean;

public class NullExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return null;
    }
}
