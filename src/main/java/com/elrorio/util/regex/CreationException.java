package com.elrorio.util.regex;

/**
 * Thrown when a regular expression cannot be compiled.
 */
public class CreationException extends Exception {

    public CreationException(String message, Throwable cause) {
        super(message, cause);
    }

}
