package com.elrorio.util.serialization.xml.bean;

public class FloatExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return Float.valueOf(data.toString().trim());
    }
}
