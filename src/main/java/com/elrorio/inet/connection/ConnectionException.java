package com.elrorio.inet.connection;

/**
 * Signals that a connection could not be opened or closed.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message, Exception cause) {
        super(message, cause);
    }
}
