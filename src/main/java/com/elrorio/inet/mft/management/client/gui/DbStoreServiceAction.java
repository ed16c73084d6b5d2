package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Assembler;
import com.elrorio.util.event.EventContext;

/**
 * The "test" button of the database data store page (DbStoreServicePanel): the server tries the data store as edited
 * (TestDatastoreServiceMsg) and the result is shown.
 */
public class DbStoreServiceAction extends ServiceDescriptorAction2 {

    public DbStoreServiceAction(EventContext context, ServiceEditor serviceHolder) {
        super(context, serviceHolder);
    }

    @Override
    protected ManagerMsgAssembler createAssembler() {
        return new TestDatastoreServiceMsg$Assembler();
    }

    @Override
    protected ManagerMsg createTestMessage(ServiceContext socket, ServiceDescriptor descriptor) {
        return TestDatastoreServiceMsg.createOutgoing(socket, descriptor);
    }
}
