package com.elrorio.util.browser;

import com.elrorio.util.Assert;

import java.net.URL;
import java.text.MessageFormat;

/**
 * A common-case browser.
 */
public class CommonBrowser implements Browser {

    private final String verificationCommand;
    private final String browseCommand;
    public static boolean debugMode;

    /**
     * Creates an instance.
     *
     * @param verificationCommand a command to verify that the browser is available.
     * @param browseCommand       a command to display requested <code>URL</code>. 
     */
    public CommonBrowser(String verificationCommand, String browseCommand) {
        Assert.isValidString(verificationCommand);
        this.verificationCommand = verificationCommand;
        
        Assert.isValidString(browseCommand);
        this.browseCommand = browseCommand;
    }

    public boolean isAvailable() {
        try {
            return Runtime.getRuntime().exec(verificationCommand).waitFor() == 0;
        } catch (Exception ignore) {
            return false;
        }
    }

    public void display(URL url) throws Browser$BrowserException {
        try {
            String command = new MessageFormat(browseCommand).format(new Object[] { url });
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            throw new Browser$BrowserException(e);
        }
    }
}
