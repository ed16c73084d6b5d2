package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP REALPATH request (type 16): uint32 id, string path.
 */
public class LongBytesCodec implements MessageCodec4 {

    public int getId() {
        return 16;
    }

    public Class[] getMessageClasses() {
        return new Class[]{BinaryPayloadEvent.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        BinaryPayloadEvent message = (BinaryPayloadEvent) m;
        LongCodec.write(message.getTimeout(), out);
        ByteArrayCodec.write(message.getData(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        long id = LongCodec.read(in);
        byte[] data = ByteArrayCodec.read(in);
        return new BinaryPayloadEvent(context, id, data);
    }
}
