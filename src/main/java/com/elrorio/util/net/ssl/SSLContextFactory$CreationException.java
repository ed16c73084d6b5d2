package com.elrorio.util.net.ssl;

/**
 * Thrown when an SSL context factory fails.
 */
public class SSLContextFactory$CreationException extends Exception {

    public SSLContextFactory$CreationException(Throwable cause) {
        super(cause);
    }

}
