package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the configurations the service factories keep for a domain.
 */
public class ConfigurationCollectionEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(ConfigurationCollectionEvent event);
    }

    private final Domain domain;
    private final List<Configuration> configurations = new ArrayList<Configuration>();

    public ConfigurationCollectionEvent(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        configurations.add(configuration);
    }

    public Configuration[] getConfigurations() {
        return configurations.toArray(new Configuration[configurations.size()]);
    }

    public ConfigurationCollectionEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
