/*
 * Event that gathers Class objects from its handlers during fire. IPAuthorizationService, for one,
 * adds FailedLoginBlocker, and the caller reads the collected classes afterwards with getClasses.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ManagerClassRegistrationEvent extends AbstractEvent {

    /**
     * Insertion order, duplicates allowed; addClass refuses null.
     */
    private final List classes = new ArrayList();

    public ManagerClassRegistrationEvent(EventContext context) {
        super(context);
    }

    public Class[] getClasses() {
        return (Class[])classes.toArray(new Class[classes.size()]);
    }

    public void addClass(Class clazz) {
        Assert.notNull(clazz);
        classes.add(clazz);
    }

    public ManagerClassRegistrationEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Handlers bound for this event must implement OkAction, as IPAuthorizationService does, or
     * the cast fails with ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((OkAction)eventHandler).handle(this);
    }
}
