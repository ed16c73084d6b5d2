package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for a new session with the server's management service, closing the one there is.
 * Throws HandleException when the server can't be reached or refuses the login.
 */
public class ServerConnector extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(ServerConnector request);
    }

    public ServerConnector(EventContext context) {
        super(context);
    }

    public void setConnected() {
        setHandled();
    }

    public ServerConnector connect() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
