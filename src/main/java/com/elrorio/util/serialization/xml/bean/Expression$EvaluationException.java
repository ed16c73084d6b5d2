package com.elrorio.util.serialization.xml.bean;

/**
 * Thrown when an expression cannot be evaluated.
 */
public class Expression$EvaluationException extends Exception {

    public Expression$EvaluationException(String message) {
        super(message);
    }

    public Expression$EvaluationException(Throwable cause) {
        super(cause);
    }

}
