package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks a service factory for the configuration it keeps for a domain.
 */
public class ConfigurationRequest extends AbstractEvent {

    private final Domain domain;
    private Configuration configuration;

    public ConfigurationRequest(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        setHandled();
    }

    public ConfigurationRequest dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConfigurationRequestHandler) handler).handle(this);
    }
}
