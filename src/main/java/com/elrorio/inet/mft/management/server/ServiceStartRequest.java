package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * Asks whether the service of a descriptor may be started in a domain; the licence may deny it.
 */
public class ServiceStartRequest extends AbstractEvent {

    private final Domain domain;
    private final ServiceDescriptor descriptor;
    private PermissionException denied;

    public ServiceStartRequest(EventContext context, Domain domain, ServiceDescriptor descriptor) {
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

    public void setDenied(PermissionException reason) {
        Assert.notNull(reason);
        if (denied == null) {
            denied = reason;
        }
    }

    public boolean isDenied() {
        return denied != null;
    }

    public ServiceStartRequest fire() throws ServiceStartException {
        iterateHandlers();
        if (denied != null) {
            throw new ServiceStartException(denied);
        }
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventListener) handler).handleServiceEvent(this);
    }
}
