/*
 * Serializes WebConfigurationMsg as message type 11. store writes four items: the configuration,
 * the default cipher array and the login resource array, each as its own XML block, and finally
 * the logo as raw bytes through ByteArrayCodec. restore reads the four items back in exactly this
 * order and builds the message with the caller's context and id.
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

public class WebConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 11;
    }

    public Class getMessageClass() {
        return WebConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream raw) throws IOException {
        WebConfigurationMsg wmsg = (WebConfigurationMsg)msg;
        XmlObjectAssembler.store(wmsg.getConfiguration(), raw);
        XmlObjectAssembler.store(wmsg.getDefaultCiphers(), raw);
        XmlObjectAssembler.store(wmsg.getLoginResources(), raw);
        ByteArrayCodec.writeBytes(wmsg.getLogo(), raw);
    }

    public ManagerMsg restore(ConnectionContext context, long id, InputStream raw) throws IOException {
        WebConfiguration cfg = (WebConfiguration)XmlObjectAssembler.restore(raw);
        // Arrays round-trip through the same XML writer, so this block must come back as a
        // String[] for the cast to succeed.
        String[] ciphers = (String[])(String[])XmlObjectAssembler.restore(raw);
        TaggedProperties[] props = (TaggedProperties[])(TaggedProperties[])XmlObjectAssembler.restore(raw);
        // The logo comes last and skips XML; it is read as a plain byte block.
        byte[] logo = ByteArrayCodec.readBytes(raw);
        return new WebConfigurationMsg(context, id, cfg, ciphers, props, logo);
    }

}
