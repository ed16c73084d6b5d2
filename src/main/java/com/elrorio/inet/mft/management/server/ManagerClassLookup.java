package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the data store service classes from the factories that create them.
 */
public class ManagerClassLookup extends AbstractEvent {

    private final List classes = new ArrayList();

    public ManagerClassLookup(EventContext context) {
        super(context);
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void addServiceClass(Class serviceClass) {
        Assert.notNull(serviceClass);
        if (!classes.contains(serviceClass)) {
            classes.add(serviceClass);
        }
    }

    public ManagerClassLookup lookup() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ManagerClassLookupHandler) handler).lookupServiceClass(this);
    }
}
