package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the web service for the web configuration, the login page resources and the logo.
 */
public class WebConfigurationQuery extends AbstractEvent {

    private WebConfiguration webConfiguration;
    private TaggedProperties[] loginResources;
    private byte[] logo;

    public WebConfigurationQuery(EventContext context) {
        super(context);
    }

    public void setResult(WebConfiguration webConfiguration, TaggedProperties[] loginResources, byte[] logo) {
        this.webConfiguration = webConfiguration;
        this.loginResources = loginResources;
        this.logo = logo;
        setHandled();
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    public WebConfigurationQuery load() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((WebConfigurationQueryHandler) handler).handle(this);
    }
}
