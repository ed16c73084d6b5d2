/*
 * Supplies file-log editor panels through the event context. It binds itself for ServiceEvent and
 * DescriptorBuilder on construction, answers a service event carrying a FileLogServiceDescriptor
 * with a panel filled from it, and answers a builder asking for the LogServiceDescriptor class
 * with an empty panel. Any other descriptor or class leaves the event or builder without a result
 * from this handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LogServiceHandler
implements ActionEventHandler,
DescriptorTypeListener {
    private final EventContext context;

    public LogServiceHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // instanceof also accepts subclasses, and a null descriptor fails the test, so no result
        // is set.
        if (descriptor instanceof FileLogServiceDescriptor) {
            event.setResult(new FileLogServicePanel(this.context, (FileLogServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorBuilder builder) {
        Class type = builder.getDescriptorClass();
        // Exact class comparison, so a builder asking for a subclass of LogServiceDescriptor gets
        // nothing here.
        if (LogServiceDescriptor.class.equals(type)) {
            builder.setResult(new FileLogServicePanel(this.context));
        }
    }
}
