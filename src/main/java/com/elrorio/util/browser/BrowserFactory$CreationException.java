package com.elrorio.util.browser;

/**
 * Thrown when no browser can be used.
 */
public class BrowserFactory$CreationException extends Exception {

    public BrowserFactory$CreationException(String message) {
        super(message);
    }

}
