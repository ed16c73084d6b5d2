package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ManagerDisconnectedEvent extends AbstractDomainEvent {

    private final String host;

    public ManagerDisconnectedEvent(EventContext context, String host) {
        super(context);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    protected void accept(EventHandler handler) {
        ((ManagerStatusListener) handler).handleManagerDisconnected(this);
    }
}
