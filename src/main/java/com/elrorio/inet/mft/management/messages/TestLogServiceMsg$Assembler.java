/*
 * Serializes TestLogServiceMsg as message type 122. The payload is only its ServiceDescriptor,
 * written as one XML block; restore reads that block back, casts it and builds the message with
 * the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestLogServiceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 122;
    }

    public Class getMessageClass() {
        return TestLogServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream raw) throws IOException {
        TestLogServiceMsg init = (TestLogServiceMsg)msg;
        XmlObjectAssembler.store(init.getDescriptor(), raw);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream raw) throws IOException {
        // The cast fails with ClassCastException if the block holds some other type.
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(raw);
        return new TestLogServiceMsg(context, id, descriptor);
    }

}
