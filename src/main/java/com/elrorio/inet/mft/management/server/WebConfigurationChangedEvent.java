package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that the administrator has stored a new web configuration.
 */
public class WebConfigurationChangedEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(WebConfigurationChangedEvent event);
    }

    private final WebConfiguration configuration;
    private final TaggedProperties[] loginResources;
    private final byte[] logo;

    public WebConfigurationChangedEvent(EventContext context, WebConfiguration configuration,
                                        TaggedProperties[] loginResources, byte[] logo) {
        super(context);
        this.configuration = configuration;
        this.loginResources = loginResources;
        this.logo = logo;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
