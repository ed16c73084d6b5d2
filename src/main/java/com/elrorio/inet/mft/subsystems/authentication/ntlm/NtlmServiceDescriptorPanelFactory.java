package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.management.client.gui.ActionEventHandler;
import com.elrorio.inet.mft.management.client.gui.DescriptorBuilder;
import com.elrorio.inet.mft.management.client.gui.DescriptorTypeListener;
import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Gives the management client the editor panel of the NTLM authentication service.
 */
public class NtlmServiceDescriptorPanelFactory implements ActionEventHandler, DescriptorTypeListener {
    private final EventContext context;

    public NtlmServiceDescriptorPanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent serviceEvent) {
        ServiceDescriptor sd = serviceEvent.getDescriptor();
        if (sd instanceof NtlmServiceDescriptor) {
            serviceEvent.setResult(new NtlmServiceDescriptorPanel(context, serviceEvent.getName(), (NtlmServiceDescriptor) sd));
        }
    }

    public void handle(DescriptorBuilder builder) {
        Class<?> type = builder.getDescriptorClass();
        if (AuthenticationServiceDescriptor.class.equals(type)) {
            builder.setResult(new NtlmServiceDescriptorPanel(context, builder.getName()));
        }
    }
}
