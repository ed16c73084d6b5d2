package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public final class DomainStoppedEvent extends DomainStateEvent {

    public DomainStoppedEvent(Domain domain) {
        super(domain);
    }

    protected void accept(EventHandler handler) {
        ((ClientEventListener) handler).handle(this);
    }
}
