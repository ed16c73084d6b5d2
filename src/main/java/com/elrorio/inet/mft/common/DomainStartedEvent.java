package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public final class DomainStartedEvent extends DomainStateEvent {

    public DomainStartedEvent(Domain domain) {
        super(domain);
    }

    protected void accept(EventHandler handler) {
        ((ServiceEventListener) handler).handle(this);
    }
}
