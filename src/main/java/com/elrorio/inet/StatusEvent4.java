package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Fired in a connection's context once both sides have sent their identification:
 * the SSH transport handler takes the connection over.
 */
public class StatusEvent4 extends AbstractHandledEvent {

    public StatusEvent4(ServiceContext context) {
        super(context);
    }

    public StatusEvent4 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StatusListener2) handler).onStatus(this);
    }
}
