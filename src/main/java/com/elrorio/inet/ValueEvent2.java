/*
 * Event that collects a TransferCodec from its handlers. setValue stores a non-null value and
 * marks the event as handled. dispatch runs every handler through accept, then calls assertHandled
 * and returns this, so the caller can chain getValue.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.TransferCodec;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Value event object that has a {@link TransferCodec} type value.
 */
public class ValueEvent2 extends AbstractEvent {

    /**
     * Null until a handler calls setValue.
     */
    private TransferCodec value;

    public ValueEvent2(EventContext context) {
        super(context);
    }

    public TransferCodec getValue() {
        return value;
    }

    public void setValue(TransferCodec value) {
        // A null value fails the check before any state changes. A later call replaces the earlier
        // value.
        Assert.notNull(value);

        this.value = value;
        setHandled();
    }

    public ValueEvent2 dispatch() throws HandleException {
        iterateHandlers();
        // Checked only after all handlers have run.
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ValueHandler) handler).onValue(this);
    }
}
