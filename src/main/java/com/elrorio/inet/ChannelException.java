package com.elrorio.inet;

/**
 * An SSH channel could not be opened or used.
 */
public class ChannelException extends java.io.IOException {

    public ChannelException(String message) {
        super(message);
    }

    public ChannelException(Exception cause) {
        super(cause);
    }
}
