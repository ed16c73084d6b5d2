/*
 * Carries a name and, when fired, passes itself to each bound handler's handleEvent as a
 * ComponentLifecycle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MessageEvent
extends AbstractEvent {
    private final String name;

    public MessageEvent(EventContext context, String name) {
        super(context);
        // Rejecting null here means getName never returns null.
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void fire() {
        this.iterateHandlers();
    }

    /**
     * Every handler reached must implement ComponentLifecycle, otherwise this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ComponentLifecycle)handler).handleEvent(this);
    }
}
