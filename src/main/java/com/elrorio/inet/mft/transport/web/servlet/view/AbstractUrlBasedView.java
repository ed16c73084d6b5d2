/*
 * Base for views addressed by URL. The URL constructor goes through setUrl, so its value passes
 * Assert.isValidString; the no-argument constructor leaves it null until it is set.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

public abstract class AbstractUrlBasedView extends AbstractView {

    private String url;
    public static boolean verbose;


    protected AbstractUrlBasedView() { }
    
    protected AbstractUrlBasedView(String url) {
        setUrl(url);
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

}
