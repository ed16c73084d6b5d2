package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class LogRotatedEvent extends AbstractDomainEvent {

    private final String rotatedPath;
    private final String currentPath;

    public LogRotatedEvent(EventContext context, String rotatedPath, String currentPath) {
        super(context);
        this.rotatedPath = rotatedPath;
        this.currentPath = currentPath;
    }

    public String getRotatedPath() {
        return rotatedPath;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    protected void accept(EventHandler handler) {
        ((LogRotatedHandler) handler).handle(this);
    }
}
