package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorStoppedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorStoppedEvent(EventContext ctx, DirectoryMonitor monitor) {
        super(ctx, monitor);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorStoppedEventHandler) handler).handle(this);
    }
}
