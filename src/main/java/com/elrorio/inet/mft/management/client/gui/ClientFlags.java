/*
 * Event that carries one service descriptor to every bound handler and collects the ServiceInfo
 * that a handler builds for it. Callers construct it with a descriptor and call dispatch. A
 * matching handler replies through setInfo, which both stores the info and marks the event
 * handled. The static flags are shared, process-wide settings that sit on this class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event asking handlers to supply a ServiceInfo for a service descriptor.
 */
public class ClientFlags extends AbstractEvent {
    public static boolean enabled;
    public static boolean initialized;

    // When set, WebDavPanel.buildConfiguration stops copying languages after the first one.
    public static boolean loopBreakFlag;

    private final ServiceDescriptor descriptor;
    private ServiceInfo info;

    public ClientFlags(EventContext context, ServiceDescriptor sd) {
        super(context);
        Assert.notNull(sd);
        this.descriptor = sd;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceInfo getInfo() {
        return info;
    }

    public void setInfo(ServiceInfo info) {
        Assert.notNull(info);
        // Storing the info and marking the event handled go together, so a handler needs only this
        // one call to answer.
        this.info = info;
        setHandled();
    }

    /**
     * Walks all bound handlers, then checks through assertHandled whether some handler called
     * setInfo. It returns the same event so the caller can chain getInfo.
     */
    public ClientFlags dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event must implement ResourceHandler. Any other type fails the
     * cast with a ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ResourceHandler) eventHandler).onResource(this);
    }

}
