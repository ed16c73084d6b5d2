package com.elrorio.inet;

/**
 * Thrown when a host key can't be encoded, decoded, made, or used to sign or verify.
 */
public class KeyException extends java.io.IOException {

    public KeyException(String message) {
        super(message);
    }

    public KeyException(Throwable cause) {
        super(cause);
    }
}
