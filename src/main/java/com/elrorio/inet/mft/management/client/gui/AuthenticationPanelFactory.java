package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for the domain's own-account authentication service descriptors.
 */
public class AuthenticationPanelFactory implements ActionEventHandler, DescriptorTypeListener
{
    private final EventContext context;

    public AuthenticationPanelFactory(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent serviceEvent)
    {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        if (descriptor instanceof AccountAuthenticationServiceDescriptor)
        {
            serviceEvent.setResult(new AccountAuthenticationServicePanel((AccountAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorBuilder descriptorBuilder)
    {
        Class descriptorClass = descriptorBuilder.getDescriptorClass();
        if (AuthenticationServiceDescriptor.class.equals(descriptorClass))
        {
            descriptorBuilder.setResult(new AccountAuthenticationServicePanel());
        }
    }
}
