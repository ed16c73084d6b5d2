package com.elrorio.util.serialization.xml.bean;

public class DoubleExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return Double.valueOf(data.toString().trim());
    }
}
