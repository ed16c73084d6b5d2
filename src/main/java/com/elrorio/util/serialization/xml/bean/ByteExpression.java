/*
 * Parses the element's text as a decimal byte; text outside -128 to 127 throws
 * NumberFormatException.
 */
package com.elrorio.util.serialization.xml.bean;

public class ByteExpression extends ShortenedExpression {
    @Override
    protected Object evaluate() throws Exception {
        return new Byte(data.toString());
    }
}
