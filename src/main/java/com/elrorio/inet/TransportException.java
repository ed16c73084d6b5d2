package com.elrorio.inet;

/**
 * Failure of the SSH transport layer.
 */
public class TransportException extends InetIOException {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Exception cause) {
        super(cause);
    }
}
