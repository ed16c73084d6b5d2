/*
 * Serializes a SetWebConfigurationMsg to a stream and rebuilds it from one. The configuration and
 * the resources array go through XmlObjectAssembler, and the logo bytes go through ByteArrayCodec,
 * in that order.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetWebConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 12;
    }

    public Class getMessageClass() {
        return SetWebConfigurationMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        SetWebConfigurationMsg msg = (SetWebConfigurationMsg)message;
        XmlObjectAssembler.store(msg.getConfiguration(), outputStream);
        XmlObjectAssembler.store(msg.getResources(), outputStream);
        ByteArrayCodec.write(msg.getLogoData(), outputStream);
    }

    public ManagerMsg restore(ConnectionContext context, long messageId, InputStream inputStream) throws IOException {
        // Reads the parts in the same order that store writes them: configuration, then resources,
        // then logo. Changing the order on only one side would misread the stream, and each cast
        // fails with ClassCastException if the stream holds another type.
        WebConfiguration configuration = (WebConfiguration) XmlObjectAssembler.restore(inputStream);
        TaggedProperties[] resources = (TaggedProperties[]) XmlObjectAssembler.restore(inputStream);
        byte[] logoData = ByteArrayCodec.read(inputStream);
        return new SetWebConfigurationMsg(context, messageId, configuration, resources, logoData);
    }
}
