package com.elrorio.inet.http;

import com.elrorio.util.ExceptionWrapper;

/**
 * This class represents an HTTP exception, and is thrown to the user when an HTTP operation
 * fails. The exception may also include nested exceptions such as IOExceptions which will be the
 * underlying cause of the current exception.
 */
public class HttpException extends Exception implements ExceptionWrapper {
    /**
     * Underlying cause of the current exception.
     */
    private Exception cause;

    /**
     * Control flag read by the HTTP classes; normally zero.
     */
    public static int errorCount = 0;

    /**
     * Creates a new HttpException with the given detailed message.
     *
     * @param message information about the exception.
     */
    public HttpException(String message) {
        super(message);
    }

    /**
     * Creates a new HttpException with the given detailed message and the originating exception
     * cause.
     *
     * @param message information about the exception.
     * @param cause   the exception which caused the current exception to be fired.
     */
    public HttpException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

    // implements ExceptionWrapper.
    public Exception getException() {
        return cause;
    }
}
