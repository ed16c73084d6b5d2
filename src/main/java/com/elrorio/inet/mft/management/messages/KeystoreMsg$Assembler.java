/*
 * Serializes a KeystoreMsg to a stream and rebuilds it, as the assembler registered for message
 * type 14. store encodes the certificate, public-key, key-pair and PGP collections one at a time
 * into a shared in-memory buffer, and writes each result with ByteArrayCodec.writeBytes as one
 * block that ByteArrayCodec.readBytes can read back. restore reads the four blocks in the same
 * order and decodes each one from its own ByteArrayInputStream. The block order is the wire
 * format, so store and restore must change together.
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

public class KeystoreMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 14;
    }

    public Class getMessageClass() {
        return KeystoreMsg.class;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        KeystoreMsg msg = (KeystoreMsg) message;
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        CertificateMapAssembler.write(msg.getCertificates(), buff);
        ByteArrayCodec.writeBytes(buff.toByteArray(), output);
        // reset empties the buffer so the next block holds only the public-key encoding; without
        // it each later block would also repeat every earlier section.
        buff.reset();
        PublicKeyMapAssembler.write(msg.getPublicKeys(), buff);
        ByteArrayCodec.writeBytes(buff.toByteArray(), output);
        buff.reset();
        KeyPairMapAssembler.write(msg.getKeyPairs(), buff);
        ByteArrayCodec.writeBytes(buff.toByteArray(), output);
        buff.reset();
        PGPKeystoreCodec pgpKeystoreCodec = new PGPKeystoreCodec();
        pgpKeystoreCodec.write(msg.getPgpKeys(), buff);
        ByteArrayCodec.writeBytes(buff.toByteArray(), output);
    }

    public ManagerMsg restore(ConnectionContext context, long messageId, InputStream input) throws IOException {
        byte[] certificateBytes = ByteArrayCodec.readBytes(input);
        byte[] publicKeyBytes = ByteArrayCodec.readBytes(input);
        byte[] keyPairBytes = ByteArrayCodec.readBytes(input);
        byte[] pgpKeyBytes = ByteArrayCodec.readBytes(input);
        // Each section is decoded from its own byte array, so a decoder that reads fewer bytes
        // than its block holds cannot shift where the next section starts.
        return new KeystoreMsg(context, messageId, CertificateMapAssembler.read(new ByteArrayInputStream(certificateBytes)),
                PublicKeyMapAssembler.read(new ByteArrayInputStream(publicKeyBytes)),
                KeyPairMapAssembler.read(new ByteArrayInputStream(keyPairBytes)),
                new PGPKeystoreCodec().read(new ByteArrayInputStream(pgpKeyBytes)));
    }
}
