/*
 * Domain event that carries one service descriptor to the handlers bound for it; the descriptor is
 * required and fixed at construction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorEvent extends AbstractDomainEvent {
    private final ServiceDescriptor serviceDescriptor;

    public ServiceDescriptorEvent(Domain domain, ServiceDescriptor serviceDescriptor) {
        super(domain);
        // A null descriptor fails the assertion before the field is assigned.
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    /**
     * Handlers must implement ServiceDescriptorEventHandler, or dispatch throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ServiceDescriptorEventHandler)eventHandler).handle(this);
    }
}
