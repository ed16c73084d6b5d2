/*
 * Event carrying only a monitor. accept casts the handler to DirectoryMonitorDeletedEventHandler,
 * so passing a handler of any other type throws ClassCastException.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorDeletedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorDeletedEvent(EventContext ctx, DirectoryMonitor monitor) {
        super(ctx, monitor);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorDeletedEventHandler) handler).handle(this);
    }
}
