package com.elrorio.util.browser;

import java.net.URL;

/**
 * Opens URLs in a web browser.
 */
public interface Browser {

    /**
     * @return whether this browser can be used on this system
     */
    boolean isAvailable();

    /**
     * Opens the URL.
     *
     * @param url the URL
     * @throws Browser$BrowserException if the browser fails to open it
     */
    void display(URL url) throws Browser$BrowserException;

}
