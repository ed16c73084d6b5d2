package com.elrorio.inet;

/**
 * The server's host key is not the one expected for it; a client does not retry then.
 */
public class HostKeyMismatchException extends TransportException {

    public HostKeyMismatchException(String message) {
        super(message);
    }
}
