/*
 * Turns the element's text into a Boolean: Boolean.valueOf gives true only for "true" in any
 * letter case and false otherwise.
 */
package com.elrorio.util.serialization.xml.bean;

public class BooleanExpression extends ShortenedExpression {

    @Override
    protected Object evaluate() throws Exception {
        return Boolean.valueOf(data.toString());
    }
}
