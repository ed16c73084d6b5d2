package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the service factories the configurations a domain's services were started with.
 */
public class ConfigurationUpdateEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(ConfigurationUpdateEvent event);
    }

    private final Domain domain;
    private final Configuration[] configurations;

    public ConfigurationUpdateEvent(EventContext context, Domain domain, Configuration[] configurations) {
        super(context);
        Assert.notNull(domain);
        Assert.notNull(configurations);
        this.domain = domain;
        this.configurations = configurations;
    }

    public Domain getDomain() {
        return domain;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
