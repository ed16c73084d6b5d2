package com.elrorio.inet;

/**
 * The server's host key was not accepted.
 */
public class HostKeyRejectedException extends HostKeyMismatchException {

    public HostKeyRejectedException(String message) {
        super(message);
    }
}
