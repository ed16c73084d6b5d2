/*
 * Writes and reads StoreDomainMsg bodies for manager message type 32. The body is one
 * DomainDescriptor written by XmlObjectAssembler, with no separate domain-name field. restore
 * reads that object back and wraps it with the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreDomainMsg$Assembler
    implements ManagerMsgAssembler
{

    public int getMessageType()
    {
        return 32;
    }

    public Class getMessageClass()
    {
        return StoreDomainMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputstream)
        throws IOException
    {
        StoreDomainMsg msg = (StoreDomainMsg)message;
        XmlObjectAssembler.store(msg.getDescriptor(), outputstream);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream inputstream)
        throws IOException
    {
        // A restored object of another type makes this cast throw ClassCastException.
        DomainDescriptor descriptor = (DomainDescriptor)XmlObjectAssembler.restore(inputstream);
        return new StoreDomainMsg(context, id, descriptor);
    }
}
