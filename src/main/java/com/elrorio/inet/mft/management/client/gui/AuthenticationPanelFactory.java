package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for the domain's own-account authentication service descriptors.
 */
public class AuthenticationPanelFactory extends ServiceEditorSupplier
{
    public AuthenticationPanelFactory(EventContext context)
    {
        super(context, AuthenticationServiceDescriptor.class, AccountAuthenticationServiceDescriptor.class);
    }

    protected ServiceEditor createEditor(String name, ServiceDescriptor descriptor)
    {
        return new AccountAuthenticationServicePanel((AccountAuthenticationServiceDescriptor) descriptor);
    }

    protected ServiceEditor createEditor(String name)
    {
        return new AccountAuthenticationServicePanel();
    }
}
