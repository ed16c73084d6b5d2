/*
 * Answers three kinds of context events for HTTP services. It builds a ServicePanel for a service
 * event, an HttpServiceInfo for a ClientFlags request, and an empty ServicePanel when a new
 * transport descriptor is requested. In each case it acts only when the descriptor or class
 * matches, and otherwise leaves the event untouched for other bound handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels and info for HTTP service descriptors.
 */
public class HttpServicePanelFactory implements ActionEventHandler, ResourceHandler, DescriptorTypeListener {

    private final EventContext context;

    public HttpServicePanelFactory(EventContext context) {
        Assert.notNull(context);
        // The context is stored before the bind calls because the handlers use it as soon as
        // events arrive.
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(ClientFlags.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent evt) {
        ServiceDescriptor sd = evt.getDescriptor();
        // Other descriptor types get no result from this handler.
        if (sd instanceof HttpServiceDescriptor) {
            HttpServiceDescriptor config = (HttpServiceDescriptor) sd;
            evt.setResult(new ServicePanel(context, config));
        }
    }

    public void onResource(ClientFlags evt) {
        ServiceDescriptor sd = evt.getDescriptor();
        if (sd instanceof HttpServiceDescriptor) {
            HttpServiceDescriptor descriptor = (HttpServiceDescriptor) sd;
            evt.setInfo(new HttpServiceInfo(context, descriptor));
        }
    }

    public void handle(DescriptorBuilder evt) {
        Class clazz = evt.getDescriptorClass();
        // The match uses equals on the class, so subclasses of TransportServiceDescriptor do not
        // match. The panel is built without a descriptor, for a new service.
        if (TransportServiceDescriptor.class.equals(clazz)) {
            evt.setResult(new ServicePanel(context));
        }
    }

}
