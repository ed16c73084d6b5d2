package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for database datastore service descriptors.
 */
public class DatastoreEventHandler
implements ActionEventHandler,
DescriptorTypeListener {
    private final EventContext context;

    public DatastoreEventHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(DescriptorBuilder.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof DBStoreServiceDescriptor) {
            event.setResult(new DbStoreServicePanel(this.context, (DBStoreServiceDescriptor)descriptor));
        }
    }

    public void handle(DescriptorBuilder builder) {
        Class type = builder.getDescriptorClass();
        if (DatastoreServiceDescriptor.class.equals(type)) {
            builder.setResult(new DbStoreServicePanel(this.context));
        }
    }
}
