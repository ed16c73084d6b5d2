package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

public abstract class AbstractDomainEvent extends AbstractEvent {

    protected AbstractDomainEvent(EventContext context) {
        super(context);
    }

    public void fire() {
        iterateHandlers();
    }
}
