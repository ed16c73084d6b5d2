package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

/**
 * Asks the service factories for the descriptor of a running service.
 */
public class DescriptorEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(DescriptorEvent event);
    }

    private final Service service;
    private ServiceDescriptor descriptor;

    public DescriptorEvent(EventContext context, EventContext domainContext, Service service) {
        super(context);
        Assert.notNull(domainContext);
        Assert.notNull(service);
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        setHandled();
    }

    public DescriptorEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
