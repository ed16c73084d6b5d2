package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.event.Request.RequestNotHandledException;

public class ConnectionRequest implements Request<ConnectionRequestHandler> {

    private final ServiceContext connection;

    private final int timeout;

    public ConnectionRequest(ServiceContext connection, int timeout) {
        super();
        Assert.notNull(connection);
        this.connection = connection;
        this.timeout = timeout;
    }

    public boolean accept(ConnectionRequestHandler handler, EventContext context) throws RequestException {
        return handler.handleRequest(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    public ServiceContext getConnection() {
        return connection;
    }

    public int getTimeout() {
        return timeout;
    }
}
