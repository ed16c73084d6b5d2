/*
 * Serializes and rebuilds ManagerConfigurationMsg. store writes only the message's configuration
 * through XmlObjectAssembler. restore reads one object back from the stream and wraps it in a new
 * message, together with the context and id supplied by the caller.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        // Type code 8 is the value this assembler reports for ManagerConfigurationMsg.
        return 8;
    }


    public Class getMessageClass() {
        return ManagerConfigurationMsg.class;
    }


    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        ManagerConfiguration configuration = ((ManagerConfigurationMsg)msg).getConfiguration();
        XmlObjectAssembler.store(configuration, os);
    }


    public ManagerMsg restore(ConnectionContext serviceContext,
                              long id,
                              InputStream is) throws IOException {
        // The cast throws ClassCastException if the restored object is not a ManagerConfiguration.
        ManagerConfiguration config = (ManagerConfiguration) XmlObjectAssembler.restore(is);
        return new ManagerConfigurationMsg(serviceContext, id, config);
    }
}
