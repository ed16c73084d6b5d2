/*
 * Registers itself on an event context to supply syslog editor panels. For a ServiceEvent carrying
 * a SyslogServiceDescriptor it sets a panel pre-filled from that descriptor, and for a
 * DescriptorBuilder asking for the SyslogServiceDescriptor class it sets an empty panel; for
 * anything else it leaves the result untouched.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.management.client.gui.ActionEventHandler;
import com.elrorio.inet.mft.management.client.gui.DescriptorBuilder;
import com.elrorio.inet.mft.management.client.gui.DescriptorTypeListener;
import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Factory for syslog audit logger instance gui panel
 */
public class SyslogServicePanelFactory implements ActionEventHandler, DescriptorTypeListener {

    private final EventContext context;

    /**
     * A null context is rejected before binding, and both bindings happen here, so the factory
     * handles events as soon as it is constructed.
     */
    public SyslogServicePanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // The instanceof test also skips events whose descriptor is null.
        if (descriptor instanceof SyslogServiceDescriptor) {
            event.setResult(new SyslogServicePanel(context, (SyslogServiceDescriptor) descriptor));
        }
    }

    public void handle(DescriptorBuilder builder) {
        Class descriptorClass = builder.getDescriptorClass();
        // Only an exact class match counts; subclasses of SyslogServiceDescriptor are not handled.
        if (SyslogServiceDescriptor.class.equals(descriptorClass)) {
            builder.setResult(new SyslogServicePanel(context));
        }
    }
}
