package com.elrorio.util.net;

/**
 * Exception thrown by connectors if connection was not initialized.
 */
public class ConnectorException extends Exception
{
    /**
     * Constructs connector exception.
     */
    public ConnectorException(  )
    {
    }

    /**
     * Constructs connector exception with specified message.
     * @param message the exception message
     */
    public ConnectorException( String message )
    {
        super( message );
    }

    /**
     * Constructs connector exception with specified message and origin.
     * @param message the exception message
     * @param cause the exception origin
     */
    public ConnectorException( String message, Throwable cause )
    {
        super( message, cause );
    }

    /**
     * Constructs connector exception with specified origin.
     * @param cause the exception origin
     */
    public ConnectorException( Throwable cause )
    {
        super( cause );
    }
}
