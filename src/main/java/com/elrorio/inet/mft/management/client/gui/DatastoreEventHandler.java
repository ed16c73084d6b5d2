package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/**
 * Supplies panels for database datastore service descriptors.
 */
public class DatastoreEventHandler extends ServiceEditorSupplier {

    public DatastoreEventHandler(EventContext context) {
        super(context, DatastoreServiceDescriptor.class, DBStoreServiceDescriptor.class);
    }

    protected ServiceEditor createEditor(String name, ServiceDescriptor descriptor) {
        return new DbStoreServicePanel(this.context, (DBStoreServiceDescriptor)descriptor);
    }

    protected ServiceEditor createEditor(String name) {
        return new DbStoreServicePanel(this.context);
    }
}
