package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells that the administrator has set the JDBC drivers the server loads.
 */
public class DBDriversChangedEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(DBDriversChangedEvent event);
    }

    private final String[] drivers;

    public DBDriversChangedEvent(EventContext context, String[] drivers) {
        super(context);
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
    }

    public void raise() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
