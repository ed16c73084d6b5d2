package com.elrorio.util.serialization.xml.bean;

public class LongExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return Long.valueOf(data.toString().trim());
    }
}
