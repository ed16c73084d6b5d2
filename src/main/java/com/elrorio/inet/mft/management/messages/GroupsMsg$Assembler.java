/*
 * Serialises GroupsMsg under message type 51. On write it hands the message's Group array to
 * XmlObjectAssembler, and on read it casts whatever XmlObjectAssembler restores back to Group[].
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GroupsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 51;
    }


    public Class getMessageClass() {
        return GroupsMsg.class;
    }


    public void store(final ManagerMsg message, final OutputStream outputStream) throws IOException {
        XmlObjectAssembler.store(((GroupsMsg) message).getGroups(), outputStream);
    }


    public ManagerMsg restore(final ConnectionContext serviceContext, final long id, final InputStream inputStream) throws IOException {
        // A stream that restores to anything other than a Group array makes the cast throw
        // ClassCastException.
        Group[] groups = (Group[]) (Group[]) XmlObjectAssembler.restore(inputStream);
        return new GroupsMsg(serviceContext, id, groups);
    }
}
