package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DomainDestroyedEvent extends AbstractDomainEvent {

    private final Domain domain;

    public DomainDestroyedEvent(EventContext context, Domain domain) {
        super(context);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    protected void accept(EventHandler handler) {
        ((RequestHandler) handler).handle(this);
    }
}
