package com.elrorio.inet.session;

/**
 * Failure of a shell session or of one of its exchanges (connection, message, pattern).
 */
public class ExchangeException2 extends Exception {

    public ExchangeException2(String message) {
        super(message);
    }

    public ExchangeException2(String message, Throwable cause) {
        super(message, cause);
    }
}
