package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FailoverSynchronizationEvent extends AbstractDomainEvent {

    public FailoverSynchronizationEvent(EventContext context) {
        super(context);
    }

    protected void accept(EventHandler handler) {
        ((FailoverSynchronizationHandler) handler).handle(this);
    }
}
