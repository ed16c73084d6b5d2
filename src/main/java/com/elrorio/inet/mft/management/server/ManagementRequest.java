package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * A request of the management service, offered to its handlers.
 */
public class ManagementRequest extends AbstractEvent {

    public ManagementRequest(EventContext context) {
        super(context);
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ManagementRequestHandler) handler).handle(this);
    }
}
