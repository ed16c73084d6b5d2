package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ManagerConnectedEvent extends AbstractDomainEvent {

    private final String host;

    public ManagerConnectedEvent(EventContext context, String host) {
        super(context);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    protected void accept(EventHandler handler) {
        ((ManagerEventListener) handler).handleManagerConnected(this);
    }
}
