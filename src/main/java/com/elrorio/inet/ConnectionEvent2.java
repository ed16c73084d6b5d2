package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Indicates an "update" event for an individual connection.
 * Contains a reference to the connection context itself.
 */
public class ConnectionEvent2 extends AbstractEvent {
    private final ServiceContext connection;

    /** Create a new instance of this class. */
    public ConnectionEvent2(EventContext context, ConnectionContext connection) {
        super(context);

        Assert.notNull(connection);
        this.connection = (ServiceContext) connection;
    }

    public ServiceContext getConnection() {
        return connection;
    }

    /**
     * Dispatch this event to all registered listeners.
     */
    public void dispatchHandlers() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((UpdateHandler) handler).handle(this);
    }
}
