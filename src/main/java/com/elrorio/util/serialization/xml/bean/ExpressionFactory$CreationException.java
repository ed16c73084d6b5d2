package com.elrorio.util.serialization.xml.bean;

/**
 * Thrown when no expression can be created for an element.
 */
public class ExpressionFactory$CreationException extends Exception {

    public ExpressionFactory$CreationException(String message) {
        super(message);
    }

    public ExpressionFactory$CreationException(Throwable cause) {
        super(cause);
    }

}
