package com.elrorio.util.serialization.xml.bean;

/**
 * Thrown when an element's expression cannot be created.
 */
public class ExpressionCreator$CreationException extends Exception {

    public ExpressionCreator$CreationException(String message) {
        super(message);
    }

    public ExpressionCreator$CreationException(Throwable cause) {
        super(cause);
    }

}
