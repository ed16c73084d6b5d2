package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

/**
 * ConnectionContext2 provides a connection-oriented base class for specific services.
 */
public class ConnectionContext2 extends CommonEventContext implements ServiceContext {
    /**
     * Wrapped connection.
     */
    protected Connection connection;
    protected boolean closed;

    /**
     * Creates a new instance of the ConnectionContext2 class.
     */
    public ConnectionContext2(EventContext context, Connection connection, boolean flag) {
        super("", context);

        setConnection(connection);
        if (flag)
            bindEvents();
    }

    /**
     * Gets the value of the {@link #connection} property.
     *
     * @return the {@link #connection} property.
     */
    public synchronized Connection getConnection() {
        return connection;
    }

    /**
     * Sets the value of the {@link #connection} property.
     *
     * @param connection the new value.
     */
    public synchronized void setConnection(Connection connection) {
        Assert.notNull(connection);
        this.connection = connection;
    }

    public void onNodeSetEvent(NodeSetEvent event) {
        event.addNode(this);
    }

    public void onNotify(NotifyEvent event) {
        disconnect();
    }

    public synchronized void disconnect() {
        if (closed)
            return;

        closed = true;
        connection.close();
        new HandlerEvent2(this).dispatch();
        new ConnectionEvent3(this).fire();
        unbindEvents();
        clearHandlers();
        clearAttributes();
        System.gc();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized boolean isConnected() {
        return !closed;
    }

    protected void bindEvents() {
        if (getEnclosedContext() == null) {
            return;
        }

        getEnclosedContext().bind(NodeSetEvent.class, this);
        getEnclosedContext().bind(NotifyEvent.class, this);
    }

    protected void unbindEvents() {
        if (getEnclosedContext() == null)
            return;

        getEnclosedContext().unbind(NodeSetEvent.class, this);
        getEnclosedContext().unbind(NotifyEvent.class, this);
    }
}
