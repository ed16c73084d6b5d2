package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for database-access authentication service descriptors.
 */
public class CredentialPanelFactory extends ServiceEditorSupplier
{
    public CredentialPanelFactory(EventContext context)
    {
        super(context, AuthenticationServiceDescriptor.class, DBAccessAuthenticationServiceDescriptor.class);
    }

    protected ServiceEditor createEditor(String name, ServiceDescriptor descriptor)
    {
        return new DBAccessAuthenticationPanel(context, name, (DBAccessAuthenticationServiceDescriptor) descriptor);
    }

    protected ServiceEditor createEditor(String name)
    {
        return new DBAccessAuthenticationPanel(context, name);
    }
}
