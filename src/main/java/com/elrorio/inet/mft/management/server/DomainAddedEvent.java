package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in the server context when a domain has been created with its services.
 */
public class DomainAddedEvent extends AbstractEvent {

    private final Domain domain;

    public DomainAddedEvent(EventContext context, Domain domain) {
        super(context);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ManagementEventHandler) handler).handle(this);
    }
}
