/*
 * Event tied to a connection context; accept casts each handler to ConnectionEvent3Handler, so any
 * other handler type throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ConnectionEvent3 extends ContextEvent2 {

    public ConnectionEvent3(final ConnectionContext connection) {
        super(connection);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionEvent3Handler) eventHandler).handle(this);
    }

}
