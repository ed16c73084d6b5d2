package com.elrorio.util.browser;

/**
 * Thrown when a browser fails to open a URL.
 */
public class Browser$BrowserException extends Exception {

    public Browser$BrowserException(Throwable cause) {
        super(cause);
    }

}
