/*
 * Relays range, file and directory requests from each session to the domain. On connection start
 * it attaches itself for the three request types and binds a new AccessPermissionsHandler to the
 * same session. Each handler then posts its request to the domain and lets any RequestException
 * propagate to the caller.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ExchangeRequestHandler;
import com.elrorio.inet.RangeRequest;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccessPermissionsHandler;
import com.elrorio.inet.vfs.DirectoryRequest;
import com.elrorio.inet.vfs.DirectoryRequestHandler;
import com.elrorio.inet.vfs.FileRequest;
import com.elrorio.inet.vfs.FileRequestHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;

/**
 * Forwards all attached request types to domain, and binds the file access checks of each session.
 */
public class EventForwarder implements UpdateHandler, ExchangeRequestHandler, FileRequestHandler, DirectoryRequestHandler {

    protected final Domain server;

    public EventForwarder(Domain server) {
        Assert.notNull(server);
        this.server = server;
    }

    public void handle(ConnectionEvent2 event) {
        ServiceContext context = event.getConnection();
        context.attach(this, RangeRequest.class);
        context.attach(this, FileRequest.class);
        context.attach(this, DirectoryRequest.class);
        // A new AccessPermissionsHandler is created and bound for each connection rather than
        // shared between sessions.
        new AccessPermissionsHandler().bind(context);
    }

    public void processRequest(RangeRequest request, EventContext context) throws RequestException {
        server.post(request);
    }

    public void handle(FileRequest request, EventContext context) throws RequestException {
        server.post(request);
    }

    public void handle(DirectoryRequest request, EventContext context) throws RequestException {
        server.post(request);
    }

}
