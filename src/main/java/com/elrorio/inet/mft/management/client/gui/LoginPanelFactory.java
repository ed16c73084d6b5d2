package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for LDAP authentication service descriptors.
 */
public class LoginPanelFactory implements ActionEventHandler, DescriptorTypeListener
{
    private final EventContext context;

    public LoginPanelFactory(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent serviceEvent)
    {
        ServiceDescriptor descriptor = serviceEvent.getDescriptor();
        if (descriptor instanceof LDAPAuthenticationServiceDescriptor)
        {
            serviceEvent.setResult(new LdapAuthenticationPanel(context, serviceEvent.getName(), (LDAPAuthenticationServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorBuilder descriptorBuilder)
    {
        Class descriptorClass = descriptorBuilder.getDescriptorClass();
        if (AuthenticationServiceDescriptor.class.equals(descriptorClass))
        {
            descriptorBuilder.setResult(new LdapAuthenticationPanel(context, descriptorBuilder.getName()));
        }
    }
}
