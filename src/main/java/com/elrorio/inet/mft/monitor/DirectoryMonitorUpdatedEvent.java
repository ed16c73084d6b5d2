/*
 * Event carrying only a monitor. accept casts the handler to DirectoryMonitorUpdatedEventHandler,
 * so a handler of any other type throws ClassCastException.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorUpdatedEvent
        extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorUpdatedEvent(EventContext ctx, DirectoryMonitor source) {
        super(ctx, source);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorUpdatedEventHandler) eventHandler).handle(this);
    }
}
