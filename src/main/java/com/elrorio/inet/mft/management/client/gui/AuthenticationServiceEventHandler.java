package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for custom authentication service descriptors.
 */
public class AuthenticationServiceEventHandler extends ServiceEditorSupplier
{
    public AuthenticationServiceEventHandler(EventContext context)
    {
        super(context, AuthenticationServiceDescriptor.class, CustomAuthenticationServiceDescriptor.class);
    }

    protected ServiceEditor createEditor(String name, ServiceDescriptor descriptor)
    {
        return new CustomAuthenticationPanel(context, name, (CustomAuthenticationServiceDescriptor) descriptor);
    }

    protected ServiceEditor createEditor(String name)
    {
        return new CustomAuthenticationPanel(context, name);
    }
}
