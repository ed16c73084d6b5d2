package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event of the server, offered to its server event handlers.
 */
public class ServerEvent extends AbstractEvent {

    public ServerEvent(EventContext context) {
        super(context);
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServerEventHandler) handler).onServerEvent(this);
    }
}
