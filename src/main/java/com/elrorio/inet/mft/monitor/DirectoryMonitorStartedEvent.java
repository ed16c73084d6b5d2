package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorStartedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorStartedEvent(EventContext ctx, DirectoryMonitor monitor) {
        super(ctx, monitor);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorStartedEventHandler) handler).handle(this);
    }
}
