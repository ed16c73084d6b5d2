package com.elrorio.util.browser;

/**
 * Picks a browser.
 */
public interface BrowserFactory {

    Browser create() throws BrowserFactory$CreationException;

}
