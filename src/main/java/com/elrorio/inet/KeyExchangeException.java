package com.elrorio.inet;

import java.io.IOException;

/**
 * The key exchange failed.
 */
public class KeyExchangeException extends IOException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
