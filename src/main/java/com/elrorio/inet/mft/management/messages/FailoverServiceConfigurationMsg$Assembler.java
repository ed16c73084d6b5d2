/*
 * Serialises FailoverServiceConfigurationMsg under message type 27. store writes the configuration
 * as one XmlObjectAssembler object. restore reads one object back, casts it to
 * FailoverServiceConfiguration and builds the message with the context and id it is given.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 27;
    }

    public Class getMessageClass() {
        return FailoverServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        FailoverServiceConfigurationMsg msg = (FailoverServiceConfigurationMsg) message;
        XmlObjectAssembler.store(msg.getConfiguration(), os);
    }

    public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream is) throws IOException {
        // If the stream holds an object of any other type, this cast throws a ClassCastException.
        FailoverServiceConfiguration configuration = (FailoverServiceConfiguration) XmlObjectAssembler.restore(is);
        return new FailoverServiceConfigurationMsg(serviceContext, id, configuration);
    }
}
