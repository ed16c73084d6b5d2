/*
 * An event whose handlers add Class objects to it. dispatch calls iterateHandlers, and accept, the
 * per-handler hook, casts each handler to EventTypeCollectorHandler and passes it this event.
 * Handlers call addType, and getTypes then returns the classes in the order they were added, with
 * duplicates kept.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * An event whose handlers add classes to it; the collected classes can be read back after dispatch.
 */
public class EventTypeCollector extends AbstractEvent {

    /**
     * Raw list in insertion order with no duplicate check, so a class added twice appears twice in
     * getTypes.
     */
    private final List types = new ArrayList();

    public EventTypeCollector(EventContext context) {
        super(context);
    }

    public Class[] getTypes() {
        // Returns a new array sized to the current count, so a collector with nothing added yields
        // a zero-length array.
        return (Class[]) types.toArray(new Class[types.size()]);
    }

    public void addType(Class type) {
        // Null is rejected here, so getTypes never contains null entries.
        Assert.notNull(type);
        types.add(type);
    }

    public EventTypeCollector dispatch() {
        // Returns this so calls can chain, as in new
        // EventTypeCollector(ctx).dispatch().getTypes().
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((EventTypeCollectorHandler) handler).handle(this);
    }
}
