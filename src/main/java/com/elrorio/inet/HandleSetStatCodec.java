package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP FSETSTAT request (type 10): uint32 id, string handle, ATTRS attrs.
 */
public class HandleSetStatCodec implements MessageCodec4 {

    public int getId() {
        return 10;
    }

    public Class[] getMessageClasses() {
        return new Class[]{HashedDataMessage.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        HashedDataMessage message = (HashedDataMessage) m;
        LongCodec.write(message.getTimeout(), out);
        ByteArrayCodec.write(message.getData(), out);
        FileAttributesCodec.writeAttributes(message.getKeyInfo(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        long id = LongCodec.read(in);
        byte[] handle = ByteArrayCodec.read(in);
        FileAttributes2 attributes = FileAttributesCodec.readAttributes(in);
        return new HashedDataMessage(context, id, handle, attributes);
    }
}
