package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for custom authentication service descriptors.
 */
public class AuthenticationServiceEventHandler implements ActionEventHandler, DescriptorTypeListener
{
    private final EventContext context;

    public AuthenticationServiceEventHandler(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent serviceEvent)
    {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        if (descriptor instanceof CustomAuthenticationServiceDescriptor)
        {
            serviceEvent.setResult(new CustomAuthenticationPanel(context, serviceEvent.getName(), (CustomAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorBuilder descriptorBuilder)
    {
        Class descriptorClass = descriptorBuilder.getDescriptorClass();
        if (AuthenticationServiceDescriptor.class.equals(descriptorClass))
        {
            descriptorBuilder.setResult(new CustomAuthenticationPanel(context, descriptorBuilder.getName()));
        }
    }
}
