package com.elrorio.inet.client;

import com.elrorio.util.ExceptionWrapper;

public class ClientException extends Exception implements ExceptionWrapper {
    private Exception cause;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

    public Exception getException() {
        return this.cause;
    }
}
