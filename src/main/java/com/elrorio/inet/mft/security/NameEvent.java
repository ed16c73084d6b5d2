/*
 * Delivers one non-null name to handlers through NameHandler.onName; fire runs the handlers, then
 * calls assertHandled, and returns the event so callers can chain on it. Handlers mark it done
 * through setHandled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class NameEvent extends AbstractEvent {

    private final String name;

    public NameEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public NameEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((NameHandler)handler).onName(this);
    }

}
