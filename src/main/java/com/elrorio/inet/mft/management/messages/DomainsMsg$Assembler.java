/*
 * Serialises DomainsMsg under message type 31. store writes the descriptor array as a single
 * XmlObjectAssembler object. restore reads it back, casts it to DomainDescriptor[] and builds the
 * message with the context and id it is given.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DomainsMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 31;
    }

    public Class getMessageClass() {
        return DomainsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        DomainsMsg msg = (DomainsMsg) message;
        XmlObjectAssembler.store(msg.getDescriptors(), os);
    }

    public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream is) throws IOException {
        // A stream holding any other object type fails this cast with a ClassCastException.
        DomainDescriptor[] descriptors = (DomainDescriptor[]) XmlObjectAssembler.restore(is);
        return new DomainsMsg(serviceContext, id, descriptors);
    }
}
