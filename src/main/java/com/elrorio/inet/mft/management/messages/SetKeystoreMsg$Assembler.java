/*
 * Converts a SetKeystoreMsg to and from a byte stream under message type 15. store serializes each
 * of the four key collections into one reusable in-memory buffer and writes that buffer to the
 * stream as a separate block through ByteArrayCodec. The fixed order is certificates, public keys,
 * key pairs, then PGP keys. restore reads the four blocks back in that same order and decodes each
 * from its own input stream before building the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayCodec;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.pgp.PGPKeystoreCodec;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.keystore.PublicKeyMapAssembler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetKeystoreMsg$Assembler implements ManagerMsgAssembler
{
    public int getMessageType()
    {
        // Evaluates to 15, the type code this assembler reports for SetKeystoreMsg; writer and
        // reader must agree on it.
        return 15 + 0;
    }

    public Class getMessageClass()
    {
        return SetKeystoreMsg.class;
    }

    public void store(ManagerMsg message, OutputStream stream) throws IOException
    {
        SetKeystoreMsg setKeystoreMsg = (SetKeystoreMsg)message;
        // One buffer serves all four sections; the reset after each write keeps one section's
        // bytes out of the next block.
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        CertificateMapAssembler.write(setKeystoreMsg.getCertificates(), os);
        ByteArrayCodec.writeBytes(os.toByteArray(), stream);
        os.reset();
        PublicKeyMapAssembler.write(setKeystoreMsg.getPublicKeys(), os);
        ByteArrayCodec.writeBytes(os.toByteArray(), stream);
        os.reset();
        KeyPairMapAssembler.write(setKeystoreMsg.getKeyPairs(), os);
        ByteArrayCodec.writeBytes(os.toByteArray(), stream);
        os.reset();
        new PGPKeystoreCodec().write(setKeystoreMsg.getPgpKeys(), os);
        ByteArrayCodec.writeBytes(os.toByteArray(), stream);
    }

    public ManagerMsg restore(ConnectionContext server, long messageId, InputStream stream) throws IOException
    {
        // Each block is read whole before any decoding, so a section decoder that reads too little
        // or too much cannot shift where the next block starts.
        byte[] certBytes = ByteArrayCodec.readBytes(stream);
        byte[] publicKeyBytes = ByteArrayCodec.readBytes(stream);
        byte[] keyPairBytes = ByteArrayCodec.readBytes(stream);
        byte[] pgpKeyBytes = ByteArrayCodec.readBytes(stream);
        // Argument order matches the constructor, which rejects a null collection from any
        // decoder.
        return new SetKeystoreMsg(server, messageId,
        CertificateMapAssembler.read(new ByteArrayInputStream(certBytes)),
        PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeyBytes)),
        KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairBytes)),
        new PGPKeystoreCodec().read(new ByteArrayInputStream(pgpKeyBytes)));
    }
}
