package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public final class DomainStartedEvent extends AbstractDomainEvent {

    private final Domain domain;

    public DomainStartedEvent(Domain domain) {
        super(domain);
        this.domain = domain;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getDomainName() {
        return domain.getName();
    }

    protected void accept(EventHandler handler) {
        ((ServiceEventListener) handler).handle(this);
    }
}
