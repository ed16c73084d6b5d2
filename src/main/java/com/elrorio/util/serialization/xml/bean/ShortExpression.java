package com.elrorio.util.serialization.xml.bean;

public class ShortExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return Short.valueOf(data.toString().trim());
    }
}
