package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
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
        super(context, descriptor.toString(), new DatastoreTask(context, domainName, descriptor));
    }

    public void clean() throws Throwable {
        start();
        assertSuccess();
    }

    private static final class DatastoreTask extends ManagerTask {
        private static final ManagerMsgAssembler[] ASSEMBLERS = {
                new SetDatastoreServiceMsg$Assembler()
        };

        private final String domainName;
        private final ServiceDescriptor descriptor;

        DatastoreTask(EventContext context, String domainName, ServiceDescriptor descriptor) {
            super(context);
            Assert.notNull(domainName);
            Assert.notNull(descriptor);
            this.domainName = domainName;
            this.descriptor = descriptor;
        }

        @Override
        protected void execute() throws Exception {
            ServiceContext socket = createConnection();
            registerAssemblers(socket, ASSEMBLERS);
            sendExpectingOk(SetDatastoreServiceMsg.createOutgoing(socket, domainName, descriptor));
        }
    }
}
