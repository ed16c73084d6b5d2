/*
 * Codec for message type 206, which carries a DocumentViewerConfiguration. store writes the
 * message's configuration to the stream through XmlObjectAssembler. restore reads one object back
 * and wraps it in a new message with the given context and id.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.XmlObjectAssembler;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DocumentViewerConfigurationMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        // This type code and getMessageClass together tie wire type 206 to
        // DocumentViewerConfigurationMsg.
        return 206;
    }

    public Class getMessageClass() {
        return DocumentViewerConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        // Passing any other message type throws ClassCastException here.
        final DocumentViewerConfigurationMsg sst = (DocumentViewerConfigurationMsg)msg;
        XmlObjectAssembler.store(sst.getConfiguration(), out);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream in) throws IOException {
        // If the stream decodes to an object that is not a DocumentViewerConfiguration, this cast
        // throws ClassCastException.
        final DocumentViewerConfiguration config = (DocumentViewerConfiguration)XmlObjectAssembler.restore(in);
        return new DocumentViewerConfigurationMsg(context, id, config);
    }
}
