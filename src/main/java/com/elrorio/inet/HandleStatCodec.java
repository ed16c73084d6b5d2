package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SFTP FSTAT request (type 8): uint32 id, string handle.
 */
public class HandleStatCodec implements MessageCodec4 {

    public int getId() {
        return 8;
    }

    public Class[] getMessageClasses() {
        return new Class[]{DataCommand4.class};
    }

    public void write(AbstractTimeoutRequest m, OutputStream out) throws IOException {
        DataCommand4 message = (DataCommand4) m;
        LongCodec.write(message.getTimeout(), out);
        ByteArrayCodec.write(message.getData(), out);
    }

    public AbstractTimeoutRequest read(ServiceContext context, InputStream in) throws IOException {
        long id = LongCodec.read(in);
        byte[] handle = ByteArrayCodec.read(in);
        return new DataCommand4(context, id, handle);
    }
}
