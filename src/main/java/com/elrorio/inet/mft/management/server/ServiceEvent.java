/*
 * Event carrying a required, non-null Domain. dispatch runs the handlers bound for it through
 * iterateHandlers, and those handlers must be ManagedTemplate instances because accept casts to
 * that type.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent extends AbstractEvent {

    private final Domain descriptor;

    public ServiceEvent(EventContext context, Domain descriptor) {
        super(context);
        Assert.notNull(descriptor);

        this.descriptor = descriptor;
    }

    public Domain getDescriptor() {
        return descriptor;
    }

    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ManagedTemplate)handler).handle(this);
    }
}
