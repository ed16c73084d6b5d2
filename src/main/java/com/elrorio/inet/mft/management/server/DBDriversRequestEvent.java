package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for the class names of the JDBC drivers the server loads.
 */
public class DBDriversRequestEvent extends AbstractEvent {

    private String[] drivers;

    public DBDriversRequestEvent(EventContext context) {
        super(context);
    }

    public String[] getDrivers() {
        return drivers;
    }

    public void setDrivers(String[] drivers) {
        Assert.notNull(drivers);
        this.drivers = drivers;
        setHandled();
    }

    public DBDriversRequestEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReEventHandler) handler).handle(this);
    }
}
