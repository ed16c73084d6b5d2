package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class CurrentTimeEvent extends AbstractDomainEvent {

    private final long time;

    public CurrentTimeEvent(EventContext context) {
        super(context);
        time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }

    protected void accept(EventHandler handler) {
        ((ServiceLifecycle) handler).handle(this);
    }
}
