package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class FileEvent extends AbstractEvent {

    private Throwable error;

    public FileEvent(EventContext context) {
        super(context);
    }

    public void setHandled() {
        super.setHandled();
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public FileEvent dispatch() throws Throwable {
        iterateHandlers();
        assertHandled();
        if (error != null) throw error;
        return this;
    }

    protected void accept(EventHandler handler) {
        ((FileEventHandler) handler).handle(this);
    }
}
