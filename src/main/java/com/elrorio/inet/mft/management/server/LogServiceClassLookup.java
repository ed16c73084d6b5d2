package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the log service classes from the factories that create them.
 */
public class LogServiceClassLookup extends AbstractEvent {

    public interface Handler extends EventHandler {
        void handle(LogServiceClassLookup lookup);
    }

    private final List classes = new ArrayList();

    public LogServiceClassLookup(EventContext context) {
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

    public LogServiceClassLookup lookup() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((LogServiceClassLookup.Handler) handler).handle(this);
    }
}
