package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for LDAP authentication service descriptors.
 */
public class LoginPanelFactory extends ServiceEditorSupplier
{
    public LoginPanelFactory(EventContext context)
    {
        super(context, AuthenticationServiceDescriptor.class, LDAPAuthenticationServiceDescriptor.class);
    }

    protected ServiceEditor createEditor(String name, ServiceDescriptor descriptor)
    {
        return new LdapAuthenticationPanel(context, name, (LDAPAuthenticationServiceDescriptor) descriptor);
    }

    protected ServiceEditor createEditor(String name)
    {
        return new LdapAuthenticationPanel(context, name);
    }
}
