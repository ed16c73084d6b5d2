/*
 * Serialises EmailServiceConfigurationMsg under message type 24 as two XmlObjectAssembler objects
 * in a row. The configuration comes first and the Properties second, and restore must read them in
 * that same order to rebuild the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 24;
    }

    public Class getMessageClass() {
        return EmailServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        EmailServiceConfigurationMsg msg = (EmailServiceConfigurationMsg) message;
        XmlObjectAssembler.store(msg.getConfiguration(), os);
        // The properties are written after the configuration; swapping this order would make
        // restore's casts fail.
        XmlObjectAssembler.store(msg.getProperties(), os);
    }

    public ManagerMsg restore(ConnectionContext serviceContext, long id, InputStream is) throws IOException {
        EmailServiceConfiguration configuration = (EmailServiceConfiguration) XmlObjectAssembler.restore(is);
        // This reads the second object in the stream, which matches the order that store wrote.
        Properties properties = (Properties) XmlObjectAssembler.restore(is);
        return new EmailServiceConfigurationMsg(serviceContext, id, configuration, properties);
    }
}
