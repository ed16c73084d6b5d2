package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session handler for the data connection task of the next transfer.
 */
public class HandlerEvent extends AbstractHandledEvent {

    private final boolean flag;
    private TaskHandle payload;

    public HandlerEvent(ConnectionContext context, boolean flag) {
        super(context);
        this.flag = flag;
    }

    public boolean isFlagSet() {
        return flag;
    }

    public TaskHandle getPayload() {
        return payload;
    }

    public void setPayload(TaskHandle payload) {
        Assert.notNull(payload);
        this.payload = payload;
        setHandled();
    }

    public HandlerEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SessionEventHandler3) handler).handleSession(this);
    }
}
