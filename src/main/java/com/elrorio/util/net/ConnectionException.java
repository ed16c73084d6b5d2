package com.elrorio.util.net;

/**
 * Exception thrown by connections if there is an IO error.
 */
public class ConnectionException extends Exception
{
    /**
     * Constructs connection exception.
     */
    public ConnectionException(  )
    {
    }

    /**
     * Constructs connection exception with specified message.
     * @param message the exception message
     */
    public ConnectionException( String message )
    {
        super( message );
    }

    /**
     * Constructs connection exception with specified message and origin.
     * @param message the exception message
     * @param cause the exception origin
     */
    public ConnectionException( String message, Throwable cause )
    {
        super( message, cause );
    }

    /**
     * Constructs connection exception with specified origin.
     * @param cause the exception origin
     */
    public ConnectionException( Throwable cause )
    {
        super( cause );
    }
}
