package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Sets the datastore service of a domain on the server (SetDatastoreServiceMsg, answered with ok or error)
 * under a progress dialog titled with the service's name.
 */
final class ServiceConfigCleaner extends ManagedTask {

    public ServiceConfigCleaner(EventContext context, String domainName, ServiceDescriptor descriptor) {
        super(context, descriptor.toString(), new OkMessageTask(context, new SetDatastoreServiceMsg$Assembler()) {
            {
                Assert.notNull(domainName);
                Assert.notNull(descriptor);
            }

            protected ManagerMsg createMessage(ServiceContext socket) {
                return SetDatastoreServiceMsg.createOutgoing(socket, domainName, descriptor);
            }
        });
    }

    public void clean() throws Throwable {
        start();
        assertSuccess();
    }
}
