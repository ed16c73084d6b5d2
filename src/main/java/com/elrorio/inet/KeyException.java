package com.elrorio.inet;

/**
 * Thrown when a host key can't be encoded, decoded, made, or used to sign or verify.
 */
public class KeyException extends Exception {

    public KeyException(String message) {
        super(message);
    }

    public KeyException(Throwable cause) {
        super(cause);
    }
}
