/*
 * Supplies LDAP authentication panels in answer to two kinds of event on an EventContext, to which
 * the constructor binds this object. A ServiceEvent carrying an
 * LDAPAccessAuthenticationServiceDescriptor gets a panel built from that descriptor. A
 * DescriptorBuilder asking for AuthenticationServiceDescriptor gets a panel built from the name
 * alone. Any other event is left without a result set by this handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LdapAuthenticationPanelFactory implements ActionEventHandler, DescriptorTypeListener {

    private final EventContext context;

    public LdapAuthenticationPanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();
        // The instanceof test also accepts subclasses of
        // LDAPAccessAuthenticationServiceDescriptor; a null descriptor fails it.
        if(serviceDescriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            event.setResult(new LdapAuthenticationServicePanel(context, event.getName(), (LDAPAccessAuthenticationServiceDescriptor) serviceDescriptor));
        }
    }

    @Override
    public void handle(DescriptorBuilder event) {
        Class type = event.getDescriptorClass();
        // The requested class is compared exactly, so a request for a subclass of
        // AuthenticationServiceDescriptor gets no panel.
        if(AuthenticationServiceDescriptor.class.equals(type)) {
            event.setResult(new LdapAuthenticationServicePanel(context, event.getName()));
        }
    }
}
