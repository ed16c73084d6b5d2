package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for database log service descriptors.
 */
public class AuditPanelFactory extends ServiceEditorSupplier {

    public AuditPanelFactory(EventContext context) {
        super(context, LogServiceDescriptor.class, DBLogServiceDescriptor.class);
    }

    protected ServiceEditor createEditor(String name, ServiceDescriptor descriptor) {
        return new DbLogServicePanel(this.context, (DBLogServiceDescriptor)descriptor);
    }

    protected ServiceEditor createEditor(String name) {
        return new DbLogServicePanel(this.context);
    }
}
