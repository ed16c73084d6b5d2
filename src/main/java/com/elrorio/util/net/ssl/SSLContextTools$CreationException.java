package com.elrorio.util.net.ssl;

/**
 * Thrown when an SSL context cannot be created.
 */
public class SSLContextTools$CreationException extends Exception {

    public SSLContextTools$CreationException(Throwable cause) {
        super(cause);
    }

}
