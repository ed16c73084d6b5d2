package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorErrorEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorErrorEvent(EventContext ctx, DirectoryMonitor monitor) {
        super(ctx, monitor);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorErrorEventHandler) handler).handle(this);
    }
}
