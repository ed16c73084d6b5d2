package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * An event handler that unbinds itself from its connection once a ConnectionEvent3 for that connection arrives.
 */
public abstract class ConnectionWatcher implements ConnectionEvent3Handler {

    protected final ConnectionContext connection;

    /**
     * Constructs a ConnectionWatcher.
     *
     * @param connection must be non-null
     */
    protected ConnectionWatcher(final ConnectionContext connection) {
        Assert.notNull(connection);

        this.connection = connection;
        this.connection.bind(ConnectionEvent3.class, this);
    }

    public void handle(ConnectionEvent3 event) {
        if (event.getProtocolContext() != connection) {
            return;
        }
        unregister();
    }

    /**
     * Unbinds this event handler from the connection.
     */
    public void unregister() {
        connection.unbind(ConnectionEvent3.class, this);
    }

}
