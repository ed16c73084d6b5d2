package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired in the server context before the services of a domain are created anew.
 */
public class LockEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(LockEvent event);
    }

    public LockEvent(EventContext context) {
        super(context);
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
