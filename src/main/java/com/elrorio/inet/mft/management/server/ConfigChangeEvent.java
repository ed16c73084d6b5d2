package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Notifies the handlers that a configuration of the server has changed.
 */
public class ConfigChangeEvent extends AbstractEvent {

    public ConfigChangeEvent(EventContext context) {
        super(context);
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ConfigEventListener) handler).handleConfigEvent(this);
    }
}
