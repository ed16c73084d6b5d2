package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in the server context when the service of a descriptor is removed from a domain.
 */
public class RequestEvent extends AbstractEvent {

    private final Domain domain;
    private final ServiceDescriptor descriptor;

    public RequestEvent(EventContext context, Domain domain, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(domain);
        Assert.notNull(descriptor);
        this.domain = domain;
        this.descriptor = descriptor;
    }

    public Domain getDomain() {
        return domain;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RequestEventHandler) handler).handle(this);
    }
}
