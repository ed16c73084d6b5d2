/*
 * Serializes TestDatastoreServiceMsg as message type 121. Its only payload is the
 * ServiceDescriptor, written as one XML block; restore reads that block back, casts it and pairs
 * it with the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 121;
    }

    public Class getMessageClass() {
        return TestDatastoreServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream raw) throws IOException {
        TestDatastoreServiceMsg init = (TestDatastoreServiceMsg)msg;
        XmlObjectAssembler.store(init.getDescriptor(), raw);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream raw) throws IOException {
        // The cast fails with ClassCastException if the block holds some other type.
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(raw);
        return new TestDatastoreServiceMsg(context, id, descriptor);
    }

}
