package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP CLOSE request (type 4): uint32 id, string handle.
 */
public class LongBytesMessageCodec implements MessageCodec4 {

    public int getId() {
        return 4;
    }

    public Class[] getMessageClasses() {
        return new Class[]{ByteArrayEvent.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        ByteArrayEvent message = (ByteArrayEvent) m;
        LongCodec.write(message.getTimeout(), out);
        ByteArrayCodec.write(message.getData(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        long id = LongCodec.read(in);
        byte[] data = ByteArrayCodec.read(in);
        return new ByteArrayEvent(context, id, data);
    }
}
