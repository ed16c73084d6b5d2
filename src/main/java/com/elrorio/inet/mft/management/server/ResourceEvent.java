package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Fired to a domain when its restriction services have been set.
 */
public class ResourceEvent extends AbstractDomainEvent {

    private final ServiceDescriptor[] descriptors;

    public ResourceEvent(Domain domain, ServiceDescriptor[] descriptors) {
        super(domain);
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResourceEventHandler) handler).handleEvent(this);
    }
}
