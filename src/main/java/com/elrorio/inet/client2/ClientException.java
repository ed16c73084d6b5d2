/*
 * Exception for client failures that can carry an underlying exception, kept in its own field and
 * returned by getException.
 */
package com.elrorio.inet.client2;

import com.elrorio.util.ExceptionWrapper;

public class ClientException extends Exception implements ExceptionWrapper
{
    private Exception cause;

    public ClientException(String detail)
    {
        super(detail);
    }

    public ClientException(String detail, Exception exception)
    {
        this(detail);
        this.cause = exception;
    }

    public Exception getException()
    {
        return cause;
    }
}
