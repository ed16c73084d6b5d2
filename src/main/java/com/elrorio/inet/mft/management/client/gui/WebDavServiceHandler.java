/*
 * Links WebDAV service descriptors to the client UI. Bound to ServiceEvent, ClientFlags and
 * DescriptorBuilder, it answers with a WebDavServicePanel filled from an existing
 * WebDavServiceDescriptor, a ServiceEndpointImpl for the same descriptor type, or a blank panel
 * when a builder asks for the TransportServiceDescriptor class. Any other descriptor or class is
 * left unanswered by this handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebDavServiceHandler
implements ActionEventHandler,
ResourceHandler,
DescriptorTypeListener {
    public static boolean flag;
    private final EventContext context;
    public static boolean active = false;

    public WebDavServiceHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(ClientFlags.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // A null or non-WebDAV descriptor leaves the event without a result from this handler.
        if (descriptor instanceof WebDavServiceDescriptor) {
            event.setResult(new WebDavServicePanel(this.context, (WebDavServiceDescriptor)descriptor));
        }
    }

    public void onResource(ClientFlags event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof WebDavServiceDescriptor) {
            // Uses the same type test as handle(ServiceEvent), but the answer is an endpoint
            // object stored with setInfo.
            event.setInfo(new ServiceEndpointImpl(this.context, (WebDavServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorBuilder builder) {
        Class type = builder.getDescriptorClass();
        // Exact class match, so a builder asking for a subclass gets no panel here.
        if (TransportServiceDescriptor.class.equals(type)) {
            builder.setResult(new WebDavServicePanel(this.context));
        }
    }
}
