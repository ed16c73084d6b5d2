package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Fired to a domain when its transport services and their configurations have been set.
 */
public class DomainTransportMetadataEvent extends AbstractDomainEvent {

    public interface Handler extends EventHandler {
        void handle(DomainTransportMetadataEvent event);
    }

    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;

    public DomainTransportMetadataEvent(Domain domain, ServiceDescriptor[] descriptors, Configuration[] configurations) {
        super(domain);
        Assert.notNull(descriptors);
        Assert.notNull(configurations);
        this.descriptors = descriptors;
        this.configurations = configurations;
    }

    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
