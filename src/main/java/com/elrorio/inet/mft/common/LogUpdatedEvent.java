package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.FileInfo2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class LogUpdatedEvent extends AbstractDomainEvent {

    private final FileInfo2 entry;

    public LogUpdatedEvent(EventContext context, FileInfo2 entry) {
        super(context);
        Assert.notNull(entry);
        this.entry = entry;
    }

    public FileInfo2 getEntry() {
        return entry;
    }

    protected void accept(EventHandler handler) {
        ((LogUpdatedHandler) handler).handle(this);
    }
}
