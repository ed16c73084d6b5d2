/*
 * Event that gathers Class objects from its handlers: fire visits each bound handler, which may
 * call addClass, and the caller then reads the collected classes with getClasses.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassRegistrationEvent extends AbstractEvent {

    /**
     * Keeps insertion order and allows the same class more than once; addClass refuses null.
     */
    private final List classes = new ArrayList();

    public ClassRegistrationEvent(EventContext context) {
        super(context);
    }

    public Class[] getClasses() {
        return (Class[]) (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void addClass(Class clazz) {
        Assert.notNull(clazz);
        classes.add(clazz);
    }

    public ClassRegistrationEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler bound for this event must implement RestrictDirToggleListener, or fire throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((RestrictDirToggleListener) eventHandler).handle(this);
    }
}
