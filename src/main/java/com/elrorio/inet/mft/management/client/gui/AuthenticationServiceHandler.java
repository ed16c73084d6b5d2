/*
 * Supplies editor panels for authentication services through the event context. The constructor
 * binds this handler for ServiceEvent and DescriptorBuilder events. A ServiceEvent carrying a DB
 * authentication descriptor gets a panel filled from that descriptor. A DescriptorBuilder asking
 * for the AuthenticationServiceDescriptor class gets an empty panel. Any other descriptor leaves
 * the event's result untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceHandler implements ActionEventHandler, DescriptorTypeListener
{
    private final EventContext context;

    public AuthenticationServiceHandler(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent serviceEvent)
    {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        if (descriptor instanceof DBAuthenticationServiceDescriptor)
        {
            serviceEvent.setResult(new DbAuthenticationServicePanel(context,
                                                                    serviceEvent.getName(),
                                                                    (DBAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorBuilder descriptorBuilder)
    {
        Class descriptorClass = descriptorBuilder.getDescriptorClass();
        // The match uses equals on the class, so a subclass of AuthenticationServiceDescriptor
        // does not match here and its builder gets no panel from this handler.
        if (AuthenticationServiceDescriptor.class.equals(descriptorClass))
        {
            descriptorBuilder.setResult(new DbAuthenticationServicePanel(context, descriptorBuilder.getName()));
        }
    }
}
