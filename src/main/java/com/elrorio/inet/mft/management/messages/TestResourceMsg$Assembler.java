/*
 * Serializes TestResourceMsg as message type 123. Unlike the service test messages, its payload is
 * a ResourceDescriptor, written as one XML block; restore reads that block back, casts it and
 * builds the message with the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestResourceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 123;
    }

    public Class getMessageClass() {
        return TestResourceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream raw) throws IOException {
        TestResourceMsg init = (TestResourceMsg)msg;
        XmlObjectAssembler.store(init.getDescriptor(), raw);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream raw) throws IOException {
        // The cast fails with ClassCastException if the block holds some other type.
        ResourceDescriptor descriptor = (ResourceDescriptor)XmlObjectAssembler.restore(raw);
        return new TestResourceMsg(context, id, descriptor);
    }

}
