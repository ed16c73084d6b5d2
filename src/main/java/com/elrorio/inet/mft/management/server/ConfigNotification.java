package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Notifies the handlers of a configuration event of the server.
 */
public class ConfigNotification extends AbstractEvent {

    public ConfigNotification(EventContext context) {
        super(context);
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConfigEventHandler) handler).handleConfigEvent(this);
    }
}
