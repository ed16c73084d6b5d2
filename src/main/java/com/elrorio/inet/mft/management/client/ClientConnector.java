package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.ServiceContext;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the session with the server's management service, connecting first when there is none.
 * Throws HandleException when no session can be had.
 */
public class ClientConnector extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(ClientConnector request);
    }

    private ServiceContext serviceContext;

    public ClientConnector(EventContext context) {
        super(context);
    }

    public ServiceContext getServiceContext() {
        return serviceContext;
    }

    public void setServiceContext(ServiceContext serviceContext) {
        this.serviceContext = serviceContext;
        setHandled();
    }

    public ClientConnector connect() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
