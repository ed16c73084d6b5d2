/*
 * Serialises DirectoryMonitorsMsg under message type 152. store writes the whole monitor array as
 * one XmlObjectAssembler object. restore reads one object back, casts it to DirectoryMonitor[] and
 * wraps it with the context and id it is given.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 152;
    }

    public Class getMessageClass() {
        return DirectoryMonitorsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        DirectoryMonitorsMsg msg = (DirectoryMonitorsMsg) message;
        XmlObjectAssembler.store(msg.getMonitors(), os);
    }

    public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream is) throws IOException {
        // If the stream holds any other object type, this cast throws a ClassCastException.
        DirectoryMonitor[] monitors = (DirectoryMonitor [])XmlObjectAssembler.restore(is);
        return new DirectoryMonitorsMsg(serviceContext, id, monitors);
    }
}
