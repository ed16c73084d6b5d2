/*
 * Forwards access checks on each session to the domain. When a connection starts, it attaches
 * itself for AccessCheckEvent, and each such event is posted to the domain unchanged.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.AccessCheckEvent;
import com.elrorio.inet.AccessCheckEventHandler;
import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

/**
 * Base handler that passes attached requests to domain.
 */
public class BaseEventHandler implements UpdateHandler, AccessCheckEventHandler {

    protected final Domain server;

    public BaseEventHandler(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.attach(this, AccessCheckEvent.class);
    }

    /**
     * A RequestException thrown by the post propagates unchanged to the caller.
     */
    public void handleAccessCheck(AccessCheckEvent request, EventContext context) throws RequestException {
        server.post(request);
    }



}
