package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public final class DomainStoppedEvent extends AbstractDomainEvent {

    private final Domain domain;

    public DomainStoppedEvent(Domain domain) {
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
        ((ClientEventListener) handler).handle(this);
    }
}
