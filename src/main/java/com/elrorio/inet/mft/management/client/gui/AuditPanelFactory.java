package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for database log service descriptors.
 */
public class AuditPanelFactory
implements ActionEventHandler,
DescriptorTypeListener {
    private final EventContext context;

    public AuditPanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof DBLogServiceDescriptor) {
            event.setResult(new DbLogServicePanel(this.context, (DBLogServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorBuilder builder) {
        Class type = builder.getDescriptorClass();
        if (LogServiceDescriptor.class.equals(type)) {
            builder.setResult(new DbLogServicePanel(this.context));
        }
    }
}
