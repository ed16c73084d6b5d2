/*
 * Yields the first character of the element's text; empty text throws
 * StringIndexOutOfBoundsException and extra characters are dropped.
 */
package com.elrorio.util.serialization.xml.bean;

public class CharacterExpression extends ShortenedExpression {
    @Override
    protected Object evaluate() throws Exception {
        return data.toString().charAt(0);
    }
}
